/*
 * Builds the rule node's view. It runs the upstream query, converts it to a retract stream and
 * maps each element through RuleNodeMapFunction. The stream is then typed with the output row type
 * from BaseUtils and registered as a temporary view named from prefix, strategy key and node key.
 */
package com.evroro.est.strategy.node.rule;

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

/**
 * 规则节点
 */
public class RuleStrategyNode extends BaseStrategyNode<RuleNodeConfig> implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(RuleStrategyNode.class);

    @Override
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy)
    {
        // 获取上游数据流
        Table upstreamTable = tEnv.sqlQuery(nodeInfo.getUpstreamSql());
        // Each element carries an add/retract flag; the row keeps its kind, so an updating
        // upstream gives a changelog view.
        DataStream<Tuple2<Boolean, Row>> nodeStream = tEnv.toRetractStream(upstreamTable, Row.class);

        // 上游字段类型和名称
        RowTypeInfo fieldTypeInfo = new RowTypeInfo(
                TypeConversions.fromDataTypeToLegacyInfo(upstreamTable.getSchema().getFieldDataTypes()),
                upstreamTable.getSchema().getFieldNames()
        );

        // 当前节点输出字段类型和名称
        RowTypeInfo fieldTypeInfoRet = BaseUtils.getNodeOutputFieldRowTypeInfo(nodeInfo.getNodeKey(),
                upstreamTable.getSchema().getFieldDataTypes(), upstreamTable.getSchema().getFieldNames(), nodeInfo.getOutputFields(), strategy.getFieldsType());

        // 填充数据节点
        SingleOutputStreamOperator<Row> operator = nodeStream
                .flatMap(new RuleNodeMapFunction(nodeInfo, strategy, fieldTypeInfo), fieldTypeInfo)
                .returns(fieldTypeInfoRet);

        // 前缀-策略名-节点key
        String viewName = BaseUtils.stringJoiner(BaseConstant.FLINK_VIEW_PREFIX, strategy.getStrategyKey(), nodeInfo.getNodeKey());
        log.info("创建 Temporary View [{}]", viewName);
        // The upstream table is passed along with the operator to BaseUtils.toTable, which builds
        // the table that is registered.
        tEnv.createTemporaryView(viewName, BaseUtils.toTable(tEnv, upstreamTable, operator));
    }

}
