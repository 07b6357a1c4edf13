/*
 * Turns an HTTP node configuration into a Flink temporary view. It reads the upstream query as an
 * append stream and takes endpoint settings from the dimension table's catalog options. Each row
 * is enriched through an unordered async HTTP call and then passed through HttpNodeMapFunction.
 * The resulting stream is registered under a prefix-strategy-node name. The select query is used
 * only for its schema, which supplies the right-side keys and the extra output types.
 */
package com.evroro.est.strategy.node.http;

import com.evroro.est.common.BaseConstant;
import com.evroro.est.common.utils.JsonUtils;
import com.evroro.est.strategy.BaseStrategyNode;
import com.evroro.est.strategy.Strategy;
import com.evroro.est.strategy.utils.BaseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.connector.http.lookup.HttpRichAsyncFunction;
import org.apache.flink.streaming.api.datastream.AsyncDataStream;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.TableColumn;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.utils.TypeConversions;
import org.apache.flink.types.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 三方数据获取节点
 */
public class HttpStrategyNode extends BaseStrategyNode<HttpNodeConfig> implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(HttpStrategyNode.class);

    @Override
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy)
    {
        // 获取上游数据流
        Table upstreamTable = tEnv.sqlQuery(nodeInfo.getUpstreamSql());
        // toAppendStream accepts only insert-only results, so an updating upstream query fails at
        // this point.
        DataStream<Row> upstreamStream = tEnv.toAppendStream(upstreamTable, Row.class);
        // 获取该节点的 SQL 书写数据
        Table tableDim = tEnv.sqlQuery(nodeInfo.getSelectSql());

        // 解析维表的配置信息
        Map<String, String> optionsDim;
        // A failed catalog lookup ends prepare with its error.
        try {
            // getCatalog returns an Optional and get() throws if the catalog is absent; getTable
            // throws a checked exception for an unknown table. Both end up in the catch below.
            optionsDim = tEnv.getCatalog(BaseConstant.FLINK_DEFAULT_CATALOG).get().getTable(new ObjectPath(BaseConstant.FLINK_DEFAULT_DATABASE, nodeInfo.getDimTable())).getOptions();
        } catch (Exception e) {
            log.error("错误，维表不存在！表名={}", nodeInfo.getDimTable());
            // Rethrown unchecked so prepare keeps its signature; the original exception stays
            // attached as the cause.
            throw new IllegalArgumentException("错误，维表不存在！表名=" + nodeInfo.getDimTable(), e);
        }
        if (optionsDim.isEmpty()) {
            // A table without options stops here, and no view is registered for this node.
            return;
        }
        // 请求头的信息
        Map<String, String> headerMap = new HashMap<>();
        String headerJson = optionsDim.get("header");
        if (StringUtils.isNotEmpty(headerJson)) {
            // If the header option is missing or empty, an empty map is sent; otherwise the JSON
            // object is parsed into a raw HashMap.
            headerMap = JsonUtils.parseObject(headerJson, HashMap.class);
        }
        // 路由参数
        Map<String, Object> routeParamMap = new HashMap<>();
        String routeParamJson = optionsDim.get("routeParam");
        if (StringUtils.isNotEmpty(routeParamJson)) {
            // Same handling as the header, but the parsed values stay typed as Object.
            routeParamMap = JsonUtils.parseObject(routeParamJson, HashMap.class);
        }

        // 数据源的 key 名
        List<String> leftColumns = new ArrayList<>();
        // Column names are collected in schema order.
        for (TableColumn tableColumn : upstreamTable.getSchema().getTableColumns()) {
            leftColumns.add(tableColumn.getName());
        }
        // 维表查询后的 key 名
        List<String> rightColumns = new ArrayList<>();
        for (TableColumn tableColumn : tableDim.getSchema().getTableColumns()) {
            rightColumns.add(tableColumn.getName());
        }

        // 上游字段类型和名称
        RowTypeInfo fieldTypeInfo = new RowTypeInfo(
                TypeConversions.fromDataTypeToLegacyInfo(upstreamTable.getSchema().getFieldDataTypes()),
                upstreamTable.getSchema().getFieldNames()
        );
        // 当前节点输出字段类型和名称
        DataType[] dataTypes = ArrayUtils.addAll(upstreamTable.getSchema().getFieldDataTypes(), tableDim.getSchema().getFieldDataTypes());
        String[] fieldNames = ArrayUtils.addAll(upstreamTable.getSchema().getFieldNames(), tableDim.getSchema().getFieldNames());
        RowTypeInfo fieldTypeInfoDim = new RowTypeInfo(
                TypeConversions.fromDataTypeToLegacyInfo(dataTypes),
                fieldNames
        );

        // 填充数据节点
        SingleOutputStreamOperator<Row> operator = AsyncDataStream.unorderedWait(upstreamStream,
                new HttpRichAsyncFunction(optionsDim.get("url"), optionsDim.get("method"), headerMap, routeParamMap,
                        nodeInfo.getDimJoin(), leftColumns, rightColumns),
                1000, TimeUnit.MILLISECONDS, 2)
                .flatMap(new HttpNodeMapFunction(nodeInfo, strategy), fieldTypeInfo)
                .returns(fieldTypeInfoDim);

        // 前缀-策略名-节点key
        String viewName = BaseUtils.stringJoiner(BaseConstant.FLINK_VIEW_PREFIX, strategy.getStrategyKey(), nodeInfo.getNodeKey());
        log.info("创建 Temporary View [{}]", viewName);
        // createTemporaryView throws if a temporary view with this name already exists, so each
        // strategy and node key pair can register only once per environment.
        tEnv.createTemporaryView(viewName, operator);
    }

}
