/*
 * Turns a node's upstream SQL result into a temporary view named from the strategy key and the
 * node key. prepare runs the query and converts the result to a retract stream. It then passes
 * each element through DataLoaderMapFunction, typed with the query's own row type, and registers
 * the result through BaseUtils.toTable. Later SQL can then read this node's output under that
 * name.
 */
package com.evroro.est.strategy.node.dataloader;

import com.evroro.est.common.BaseConstant;
import com.evroro.est.strategy.BaseStrategyNode;
import com.evroro.est.strategy.Strategy;
import com.evroro.est.strategy.utils.BaseUtils;

import java.io.Serializable;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.types.utils.TypeConversions;
import org.apache.flink.types.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLoaderStrategyNode extends BaseStrategyNode<DataLoaderNodeConfig> implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(DataLoaderStrategyNode.class);

    @Override
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy) {
        Table table = tEnv.sqlQuery(nodeInfo.getUpstreamSql());
        // 将 Table 转换为 DataStream
        DataStream<Tuple2<Boolean, Row>> nodeStream = tEnv.toRetractStream(table, Row.class);
        // Built from the query's schema, so that the flatMap output keeps the upstream column
        // names and types in the same order.
        RowTypeInfo fieldTypeInfo = new RowTypeInfo(TypeConversions.fromDataTypeToLegacyInfo(table.getSchema().getFieldDataTypes()), table.getSchema().getFieldNames());
        SingleOutputStreamOperator<Row> operator = nodeStream.flatMap(new DataLoaderMapFunction(nodeInfo, strategy), fieldTypeInfo);
        // 创建临时视图
        String viewName = BaseUtils.stringJoiner(BaseConstant.FLINK_VIEW_PREFIX, strategy.getStrategyKey(), nodeInfo.getNodeKey());
        log.info("创建 Temporary View [{}]", viewName);
        // Flink rejects a second temporary view with the same name, so each pair of strategy key
        // and node key can be prepared only once per table environment.
        tEnv.createTemporaryView(viewName, BaseUtils.toTable(tEnv, table, operator));
    }
}
