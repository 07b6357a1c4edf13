/*
 * Turns a start node's SQL query into a stream, gives that stream an explicit row type taken from
 * the query's schema, and passes it through the logging flat map. It then registers the result as
 * a temporary view that later SQL can select from by name.
 */
package com.evroro.est.strategy.node.start;

import com.evroro.est.common.BaseConstant;
import com.evroro.est.strategy.BaseStrategyNode;
import com.evroro.est.strategy.Strategy;
import com.evroro.est.strategy.utils.BaseUtils;

import java.io.Serializable;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.utils.TypeConversions;
import org.apache.flink.types.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartStrategyNode extends BaseStrategyNode<StartNodeConfig> implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(StartStrategyNode.class);

    @Override
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy) {

        // toAppendStream accepts only insert-only results, so a query whose result updates, such
        // as a grouped aggregation, fails here.
        Table table = tEnv.sqlQuery(nodeInfo.getSelectSql());
        DataStream<Row> nodeStream = tEnv.toAppendStream(table, Row.class);

        // Row carries no field types of its own, so each column's DataType is converted to legacy
        // TypeInformation to build a RowTypeInfo with the query's names and order.
        TypeInformation<?>[] types = new TypeInformation[table.getSchema().getFieldNames().length];
        for (int i = 0; i < table.getSchema().getFieldNames().length; i++) {
            DataType fieldDataType = table.getSchema().getFieldDataTypes()[i];
            types[i] = TypeConversions.fromDataTypeToLegacyInfo(fieldDataType);
        }
        RowTypeInfo fieldTypeInfo = new RowTypeInfo(types, table.getSchema().getFieldNames());

        SingleOutputStreamOperator<Row> operator = nodeStream
                .flatMap(new StartNodeMapFunction(nodeInfo, strategy), fieldTypeInfo)
                .returns(fieldTypeInfo);

        // The name joins the view prefix, strategy key and node key with underscores; registering
        // a temporary view under a name already in use fails.
        String viewName = BaseUtils.stringJoiner(BaseConstant.FLINK_VIEW_PREFIX, strategy.getStrategyKey(), nodeInfo.getNodeKey());
        log.info("创建 Temporary View [{}]", viewName);
        tEnv.createTemporaryView(viewName, operator);
    }
}
