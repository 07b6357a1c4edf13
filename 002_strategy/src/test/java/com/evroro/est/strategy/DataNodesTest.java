package com.evroro.est.strategy;

import static org.junit.Assert.assertEquals;

import com.evroro.est.common.utils.JsonUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.util.IOUtils;
import org.junit.Test;

/** HTTP_DATA and JDBC_DATA nodes in a strategy prepared by StrategyRunner. */
public class DataNodesTest {

    /**
     * The START node's two literal rows (1, 10) and (2, 20) become the view node_h_start, which
     * both HTTP nodes read.
     */
    private static final String START = "'start':{'nodeType':'START','nodeInfo':{'nodeKey':'start',"
            + "'selectSql':'SELECT * FROM (VALUES (1, 10), (2, 20)) AS v(id, amount)'}}";

    /**
     * The selectSql only declares the names and types of the columns the lookup appends, as typed
     * nulls. dimJoin sends upstream column id as request parameter user, so id 1 goes out as
     * user=1.
     */
    private static String httpNode(String key, String dimTable) {
        return "'" + key + "':{'nodeType':'HTTP_DATA','nodeInfo':{'nodeKey':'" + key + "','upstreamSql':'SELECT * FROM node_h_start',"
                + "'selectSql':'SELECT CAST(NULL AS INT) AS score, CAST(NULL AS STRING) AS level','dimTable':'" + dimTable + "',"
                + "'dimJoin':{'user':'id'}}}";
    }

    /**
     * The static header X-Tier and the route parameter source=est are part of every request; the
     * server echoes both back in level.
     */
    private static String httpTable(String name, String url, String method) {
        return "CREATE TABLE " + name + " (score INT, level STRING) WITH ('connector' = 'http', 'url' = '" + url
                + "', 'method' = '" + method + "', 'header' = '{\"X-Tier\": \"gold\"}', 'routeParam' = '{\"source\": \"est\"}')";
    }

    /**
     * Row strings are sorted so the comparison does not depend on the order in which the lookups
     * finish.
     */
    private static String sorted(List<Row> rows) {
        return rows.stream().map(Row::toString).sorted().collect(Collectors.toList()).toString();
    }

    @Test
    public void httpNodeAppendsTheAnswerForEachRowByGetAndPost() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, Object> params = new HashMap<>();
            // A GET carries its parameters in the URL-encoded query string; a POST carries them in
            // a JSON object body.
            if ("GET".equals(exchange.getRequestMethod())) {
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=");
                    params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                IOUtils.copyBytes(exchange.getRequestBody(), body);
                params = JsonUtils.parseObject(body.toString("UTF-8"), Map.class);
            }
            // the score from the joined column, the level from the header, the method and the route parameter
            Map<String, Object> answer = new HashMap<>();
            // score is seven times the joined id, so id 1 gives 7 and id 2 gives 14.
            answer.put("score", Integer.parseInt(params.get("user").toString()) * 7);
            // For example gold/GET/est, which shows that the header, the method and the route
            // parameter all reached the server.
            answer.put("level", exchange.getRequestHeaders().getFirst("X-Tier") + "/" + exchange.getRequestMethod() + "/" + params.get("source"));
            byte[] json = JsonUtils.toJsonString(answer).getBytes(StandardCharsets.UTF_8);
            // The body length must be known before the headers are sent, so the JSON is encoded to
            // bytes first.
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/score";
            // Both HTTP nodes sit in one strategy, each joining through its own table, so a single
            // preparation covers both methods.
            StreamTableEnvironment tEnv = LocalFlink.prepare("{'strategyKey':'h','nodeMap':{" + START + ","
                            + httpNode("byGet", "score_get") + "," + httpNode("byPost", "score_post") + "},'fieldsRelation':{},'functionsNamed':{}}",
                    httpTable("score_get", url, "GET"), httpTable("score_post", url, "POST"));
            // the async lookup completes rows in any order
            assertEquals("[+I[1, 10, 7, gold/GET/est], +I[2, 20, 14, gold/GET/est]]", sorted(LocalFlink.rows(tEnv, "SELECT * FROM node_h_byGet")));
            assertEquals("[+I[1, 10, 7, gold/POST/est], +I[2, 20, 14, gold/POST/est]]", sorted(LocalFlink.rows(tEnv, "SELECT * FROM node_h_byPost")));
        } finally {
            // Runs in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void jdbcNodeViewHoldsTheRowsOfItsTable() throws Exception {
        String url = "jdbc:mysql://127.0.0.1:3306/test";
        try (Connection connection = DriverManager.getConnection(url, "root", "");
             Statement statement = connection.createStatement()) {
            // The table is dropped and recreated, so it holds exactly the two rows inserted below
            // on every run.
            statement.execute("DROP TABLE IF EXISTS est_customer");
            statement.execute("CREATE TABLE est_customer (id INT PRIMARY KEY, name VARCHAR(32))");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO est_customer (id, name) VALUES (?, ?)")) {
                for (Object[] customer : new Object[][]{{1, "Ana"}, {2, "Bo"}}) {
                    insert.setInt(1, (Integer) customer[0]);
                    insert.setString(2, (String) customer[1]);
                    insert.executeUpdate();
                }
            }
        }
        // upstreamSql refers to the Flink table customer, which the DDL below maps to the MySQL
        // table est_customer.
        StreamTableEnvironment tEnv = LocalFlink.prepare("{'strategyKey':'j','nodeMap':{'load':{'nodeType':'JDBC_DATA','nodeInfo':{"
                        + "'nodeKey':'load','upstreamSql':'SELECT id, name FROM customer'}},'count':{'nodeType':'JDBC_DATA','nodeInfo':{"
                        + "'nodeKey':'count','upstreamSql':'SELECT COUNT(id) AS n FROM customer'}}},'fieldsRelation':{},'functionsNamed':{}}",
                "CREATE TABLE customer (id INT, name STRING) WITH ('connector' = 'jdbc', 'url' = '" + url + "',"
                        + " 'table-name' = 'est_customer', 'username' = 'root', 'password' = '')");
        // A plain scan of the two inserted rows arrives as two inserts.
        assertEquals("[+I[1, Ana], +I[2, Bo]]", LocalFlink.rows(tEnv, "SELECT * FROM node_j_load").toString());
        // an updating upstream: the second count retracts the first
        assertEquals("[+I[1], -U[1], +U[2]]", LocalFlink.rows(tEnv, "SELECT * FROM node_j_count").toString());
    }
}
