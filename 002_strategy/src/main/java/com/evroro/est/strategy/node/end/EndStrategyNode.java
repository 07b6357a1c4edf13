/*
 * Builds the end node's view in the same way as the data-loader node. The upstream SQL result
 * becomes a retract stream, and each row passes through EndNodeMapFunction unchanged. The stream
 * is then registered as a temporary view named from the strategy key and the node key. The output
 * type is taken from the query's schema, so the view has the upstream columns.
 */
package com.evroro.est.strategy.node.end;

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

public class EndStrategyNode extends BaseStrategyNode<EndNodeConfig> implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(EndStrategyNode.class);

    @Override
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy) {
        Table table = tEnv.sqlQuery(nodeInfo.getUpstreamSql());
        // 将 Table 转换为 DataStream
        DataStream<Tuple2<Boolean, Row>> nodeStream = tEnv.toRetractStream(table, Row.class);
        // Keeps the upstream column names and types so the rows emitted by flatMap match the
        // queried table.
        RowTypeInfo fieldTypeInfo = new RowTypeInfo(TypeConversions.fromDataTypeToLegacyInfo(table.getSchema().getFieldDataTypes()), table.getSchema().getFieldNames());
        // The map function emits the row part of each element, so the END view holds exactly the
        // upstream rows.
        SingleOutputStreamOperator<Row> operator = nodeStream.flatMap(new EndNodeMapFunction(nodeInfo, strategy), fieldTypeInfo);
        // 创建临时视图
        String viewName = BaseUtils.stringJoiner(BaseConstant.FLINK_VIEW_PREFIX, strategy.getStrategyKey(), nodeInfo.getNodeKey());
        // The logged name is the one under which the result view is registered, since the job
        // reads from this name.
        log.info("创建 Temporary View [{}]", viewName);
        // The job's insertSql reads the strategy's result from this view.
        tEnv.createTemporaryView(viewName, BaseUtils.toTable(tEnv, table, operator));
    }
}
