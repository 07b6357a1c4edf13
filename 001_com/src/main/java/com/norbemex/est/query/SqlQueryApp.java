/*
 * Runs one stored SQL query in Flink and streams its result rows as JSON text over a WebSocket.
 * main connects the client first. It then reads the table definitions and query text from the
 * MySQL row whose query_id is the query_config argument. Next it registers those tables, runs the
 * query with a default row cap and sends each row through conversionRow. A separate thread ends
 * the process with status 0 once 30 seconds have passed after the query starts. On any exception
 * the error text is sent to the client before the process exits with status 1.
 */
package com.norbemex.est.query;

import com.evroro.est.common.utils.JsonUtils;
import com.evroro.est.common.utils.PlaceHolderReplaceUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableResult;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.util.CloseableIterator;
import org.java_websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlQueryApp {
    private static final Logger log = LoggerFactory.getLogger(SqlQueryApp.class);

    public static void main(String[] args) {

        // Arguments are read as key-value pairs, and the same map later fills the placeholders in
        // the stored SQL text.
        ParameterTool parameters = ParameterTool.fromArgs(args);
        WebSocketClient client = null;
        try {
            // Connected first, so that any failure below reaches the client.
            client = WebSocketClientManager.getClient(parameters.get(QueryConstant.WEB_SOCKET_URL));
            StreamExecutionEnvironment blinkStreamEnv = StreamExecutionEnvironment.getExecutionEnvironment();
            blinkStreamEnv.setParallelism(1);

            EnvironmentSettings blinkStreamSettings = EnvironmentSettings.newInstance()
                    .useBlinkPlanner()
                    .inStreamingMode()
                    .build();

            StreamTableEnvironment blinkStreamTableEnv = StreamTableEnvironment.create(blinkStreamEnv, blinkStreamSettings);

            Connection connection = null;
            ResultSet resultSet = null;
            FlinkJobConfig flinkJobConfig;

            try {
                // 获取数据库连接
                connection = buildMysqlConnection(parameters);
                // Only the first matching row is used; with no match, the config keeps whatever
                // the builder gave it.
                PreparedStatement statement = connection.prepareStatement("select * from flink_job_config where query_id=?");
                statement.setString(1, parameters.get(QueryConstant.QUERY_CONFIG));
                resultSet = statement.executeQuery();

                flinkJobConfig = FlinkJobConfig.builder().build();
                if (resultSet.next()) {
                    flinkJobConfig.setFlinkTables(resultSet.getString("flink_tables"));
                    // Placeholders in the stored query are filled from all command-line arguments
                    // before the text is kept.
                    flinkJobConfig.setSqlQuery(PlaceHolderReplaceUtils.replacePlaceHolder(resultSet.getString("sql_query"), parameters.toMap()));
                    flinkJobConfig.setUdfFun(resultSet.getString("udf_fun"));
                    flinkJobConfig.setUdafFun(resultSet.getString("udaf_fun"));
                    flinkJobConfig.setUdtfFun(resultSet.getString("udtf_fun"));
                }
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }

            // The tables must exist in this environment first, because the query can only resolve
            // tables already created in it.
            registerEnv(blinkStreamTableEnv, flinkJobConfig);
            TableResult tableResult = blinkStreamTableEnv.executeSql(limit(flinkJobConfig.getSqlQuery()));
            TableSchema tableSchema = tableResult.getTableSchema();
            // collect returns an iterator that pulls rows as the job produces them, so hasNext
            // below blocks until a row arrives or the result ends.
            CloseableIterator<Row> collect = tableResult.collect();

            long startTime = System.currentTimeMillis();
            // watchdog: terminate the job 30 seconds after start
            new Thread(() -> {
                while (true) {
                    if (System.currentTimeMillis() > startTime + 30000L) {
                        try {
                            TimeUnit.MICROSECONDS.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.exit(0);
                    }
                }
            }).start();

            // Each row becomes one text message, a JSON object keyed by column name.
            while (collect.hasNext()) {
                Row next = collect.next();
                String msg = conversionRow(tableSchema, next);
                client.send(msg);
            }

            tableResult.print();

            // The completion notice uses the same {"data": ...} form as the error notice below.
            client.send(toJson("数据查询完成"));
            client.close();
        } catch (Exception e) {
            log.error("查询服务异常！", e);
            // client is null only when getClient itself failed, and then there is nowhere to
            // report the error.
            if (client != null) {
                client.send(toJson("数据查询错误" + e.getMessage()));
                // send only queues the frame for the client's write thread, so wait until it is written.
                while (client.hasBufferedData()) {
                    LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10L));
                }
            }
            System.exit(1);
        }
    }

    private static String toJson(String s) {
        // Wraps s as {"data":"s"}, escaped as JSON.
        return JsonUtils.toJsonString(Collections.singletonMap("data", s));
    }

    /**
     * The match ignores case and needs the surrounding spaces. For example, "select * from t"
     * becomes "select * from t limit 20", while a query with "LIMIT 5" is kept as it is.
     */
    private static String limit(String sqlQuery) {
        if(!StringUtils.containsIgnoreCase(sqlQuery, " limit ")){
            return sqlQuery+" limit 20";
        }
        return sqlQuery;
    }

    /**
     * Builds a column-name-to-value map for one row. LocalDate values become yyyy-MM-dd strings
     * and LocalDateTime values become yyyy-MM-dd HH:mm:ss strings. All other values go to
     * JsonUtils unchanged.
     */
    private static String conversionRow(TableSchema tableSchema, Row next) {
        // A HashMap keeps no column order, so the JSON keys may appear in any order.
        Map<String, Object> jsonRow = new HashMap<>();
        int fieldCount = tableSchema.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            // A field that throws is printed and left out, and the rest of the row is still sent.
            try {
                Object val = next.getField(i);
                if (val instanceof LocalDate) {
                    DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                    val = df.format((TemporalAccessor) val);
                }
                if (val instanceof LocalDateTime) {
                    DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    val = df.format((TemporalAccessor) val);
                }
                jsonRow.put(tableSchema.getFieldName(i).get(), val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return JsonUtils.toJsonString(jsonRow);
    }

    private static void registerEnv(StreamTableEnvironment blinkStreamTableEnv, FlinkJobConfig flinkJobConfig) {

        registerTable(blinkStreamTableEnv, flinkJobConfig.getFlinkTables());
    }

    private static void registerTable(StreamTableEnvironment blinkStreamTableEnv, String flinkTables) {
        // The column holds several DDL statements joined by "|||". For example, "CREATE TABLE a
        // ...|||CREATE TABLE b ..." splits into two statements, which are run in that order.
        String[] split = flinkTables.split("\\|\\|\\|");
        for (String table : split) {
            blinkStreamTableEnv.executeSql(table);
        }
    }

    /**
     * If loading the driver or connecting fails, the error is logged and thrown.
     */
    private static Connection buildMysqlConnection(ParameterTool parameters) {
        Connection conn = null;
        try {
            // Loading the driver class registers it with DriverManager before the connection is
            // requested.
            Class.forName("com.mysql.cj.jdbc.Driver");
            String url = parameters.get(QueryConstant.QUERY_DB_URL);
            String username = parameters.get(QueryConstant.QUERY_DB_USERNAME);
            String password = parameters.get(QueryConstant.QUERY_DB_PASSWORD);

            conn = DriverManager.getConnection(url, username, password);
        } catch (Exception e) {
            log.error("获取连接异常 error:{}", e);
            // The unchecked wrapper lets main's catch send the message to the client.
            throw new IllegalStateException("获取连接异常 " + e.getMessage(), e);
        }
        return conn;
    }

}
