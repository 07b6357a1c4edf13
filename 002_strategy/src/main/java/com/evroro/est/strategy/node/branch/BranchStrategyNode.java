/*
 * Wires a branch node into the Flink job. It runs the upstream SQL, turns the result into a
 * retract stream and applies BranchMapFunction to each record. The result is registered as a
 * temporary view whose name is built from the strategy and node keys.
 */
package com.evroro.est.strategy.node.branch;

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

public class BranchStrategyNode extends BaseStrategyNode<BranchNodeConfig> implements Serializable {

  private static final Logger log = LoggerFactory.getLogger(BranchStrategyNode.class);

  @Override
  public void prepare(StreamTableEnvironment tEnv, Strategy strategy) {
    // nodeInfo, the inherited config, must be set before prepare runs, because its upstream SQL is
    // read here.
    Table upstreamTable = tEnv.sqlQuery(nodeInfo.getUpstreamSql());

    DataStream<Tuple2<Boolean, Row>> nodeStream = tEnv.toRetractStream(upstreamTable, Row.class);

    // Input row type built from the upstream schema. BranchMapFunction uses its field names, in
    // order, to build each record's map.
    RowTypeInfo fieldTypeInfo = new RowTypeInfo(
        TypeConversions.fromDataTypeToLegacyInfo(upstreamTable.getSchema().getFieldDataTypes()),
        upstreamTable.getSchema().getFieldNames());

    // Output row type derived from the upstream schema and the node's output fields, with types
    // taken from the strategy's field types.
    RowTypeInfo fieldTypeInfoRet = BaseUtils.getNodeOutputFieldRowTypeInfo(nodeInfo.getNodeKey(),
        upstreamTable.getSchema().getFieldDataTypes(),
        upstreamTable.getSchema().getFieldNames(),
        nodeInfo.getOutputFields(),
        strategy.getFieldsType());

    // returns(fieldTypeInfoRet) sets the operator's result type, so emitted rows are typed by
    // fieldTypeInfoRet and not by the input type passed to flatMap.
    SingleOutputStreamOperator<Row> operator = nodeStream.flatMap(new BranchMapFunction(nodeInfo, strategy, fieldTypeInfo), fieldTypeInfo)
            .returns(fieldTypeInfoRet);

    String viewName = BaseUtils.stringJoiner(BaseConstant.FLINK_VIEW_PREFIX, strategy.getStrategyKey(), nodeInfo.getNodeKey());

    log.info("创建 Temporary View [{}]", viewName);
    tEnv.createTemporaryView(viewName, BaseUtils.toTable(tEnv, upstreamTable, operator));
  }
}
