/*
 * Builds a derived node's view. The upstream SQL result becomes a retract stream,
 * DerivedNodeMapFunction enriches each element, and the enriched stream is registered as a
 * temporary view named from the strategy key and the node key. Two row types are built. One
 * describes the upstream columns, and the map function uses it to name values. The other comes
 * from BaseUtils and is declared as the operator's output type through returns.
 */
package com.evroro.est.strategy.node.derived;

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

public class DerivedStrategyNode extends BaseStrategyNode<DerivedNodeConfig> implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(DerivedStrategyNode.class);

    @Override
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy) {
        Table upstreamTable = tEnv.sqlQuery(nodeInfo.getUpstreamSql());
        // 将 Table 转换为 DataStream
        DataStream<Tuple2<Boolean, Row>> nodeStream = tEnv.toRetractStream(upstreamTable, Row.class);

        // Describes the upstream columns in order. The map function depends on this order to pair
        // each row position with its field name.
        RowTypeInfo fieldTypeInfo = new RowTypeInfo(TypeConversions.fromDataTypeToLegacyInfo(upstreamTable.getSchema().getFieldDataTypes()), upstreamTable.getSchema().getFieldNames());
        // BaseUtils builds this from the upstream types and names, the node's output field names
        // and the strategy's field types. It serves as the declared type of the enriched rows.
        RowTypeInfo fieldTypeInfoRet = BaseUtils.getNodeOutputFieldNotHitRowTypeInfo(upstreamTable.getSchema().getFieldDataTypes(), upstreamTable.getSchema().getFieldNames(), nodeInfo.getOutputFields(), strategy.getFieldsType());
        // returns sets fieldTypeInfoRet as the operator's type after flatMap, so the view's schema
        // follows the enriched row type and not the upstream one.
        SingleOutputStreamOperator<Row> operator = nodeStream.flatMap(new DerivedNodeMapFunction(nodeInfo, strategy, fieldTypeInfo), fieldTypeInfo).returns(fieldTypeInfoRet);

        // 创建临时视图
        String viewName = BaseUtils.stringJoiner(BaseConstant.FLINK_VIEW_PREFIX, strategy.getStrategyKey(), nodeInfo.getNodeKey());
        log.info("创建 Temporary View [{}]", viewName);
        // The view name uses the same prefix and keys as the other node types, so each node gets
        // its own view for each strategy.
        tEnv.createTemporaryView(viewName, BaseUtils.toTable(tEnv, upstreamTable, operator));
    }
}
