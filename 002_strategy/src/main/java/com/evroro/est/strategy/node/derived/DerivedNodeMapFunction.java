/*
 * Computes the derived values for each row. It maps the upstream row's values to their field
 * names, compiles and runs the node's scripts through AviatorUtils, and picks the results in
 * outputFields order. fieldTypeInfo must describe the upstream row, because the value at position
 * i is stored under the i-th field name. The config, the strategy and the row type are set once in
 * the constructor, and every call to flatMap reads them.
 */
package com.evroro.est.strategy.node.derived;

import com.googlecode.aviator.Expression;
import com.evroro.est.common.utils.AviatorUtils;
import com.evroro.est.strategy.Strategy;

import java.util.HashMap;
import java.util.Map;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the configured scripts on each upstream row and emits that row with the derived fields
 * appended. The emitted row keeps the upstream row's kind, so a retraction stays one.
 */
public class DerivedNodeMapFunction implements FlatMapFunction<Tuple2<Boolean, Row>, Row> {
    private static final Logger log = LoggerFactory.getLogger(DerivedNodeMapFunction.class);

    private final DerivedNodeConfig nodeConfig;
    private final Strategy strategy;
    private final RowTypeInfo fieldTypeInfo;

    public DerivedNodeMapFunction(DerivedNodeConfig nodeConfig, Strategy strategy, RowTypeInfo fieldTypeInfo) {
        this.nodeConfig = nodeConfig;
        this.strategy = strategy;
        this.fieldTypeInfo = fieldTypeInfo;
    }


    @Override
    public void flatMap(Tuple2<Boolean, Row> tuple2, Collector<Row> collector) throws Exception {
        log.info("节点[{}], 执行中>>>, 接收数据[{}]", nodeConfig.getNodeName(), tuple2);

        // 按字段名组装事件数据
        Map<String, Object> eventMap = new HashMap<>();
        // Pairs each field name with the value at the same position in the row. If a name appears
        // twice, the HashMap keeps only the later value.
        for (int i = 0; i < fieldTypeInfo.getFieldNames().length; i++) {
            eventMap.put(fieldTypeInfo.getFieldNames()[i], tuple2.f1.getField(i));
        }

        // The scripts are compiled again for each incoming row. executeScript then receives both
        // the raw scripts and these compiled expressions.
        Expression[] expressions = AviatorUtils.compileScript(nodeConfig.getScripts(), true);
        Map<String, Object> resultMap = AviatorUtils.executeScript(
                nodeConfig.getScripts(),
                nodeConfig.getScriptParams(),
                expressions,
                strategy.getFieldsType(),
                strategy.getFieldsFormat(),
                eventMap
        );
        log.info("节点[{}], 脚本返回值：{}", nodeConfig.getNodeName(), resultMap);
        // The output array has one slot per output field. A field missing from resultMap becomes
        // null; for example, outputFields [a, b] with results {a=1} give [1, null].
        Object[] objects = new Object[nodeConfig.getOutputFields().length];
        for (int i = 0; i < nodeConfig.getOutputFields().length; i++) {
            objects[i] = resultMap.get(nodeConfig.getOutputFields()[i]);
        }

        // Row.join puts the derived values after the upstream ones; for example, a 3-field row
        // with 2 output fields becomes a 5-field row.
        collector.collect(Row.join(tuple2.f1, Row.of(objects)));
    }
}
