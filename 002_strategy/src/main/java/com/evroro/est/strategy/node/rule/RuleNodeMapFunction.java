/*
 * Evaluates the node's Aviator scripts once for every row of the retract stream. Each field value
 * is placed in a map under its upstream field name, matched by position. The scripts run against
 * that map, and the row is emitted with the hit flag and the configured output values appended.
 */
package com.evroro.est.strategy.node.rule;

import com.googlecode.aviator.Expression;
import com.evroro.est.common.BaseConstant;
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
 * 节点的 Map 判断处理
 */
public class RuleNodeMapFunction implements FlatMapFunction<Tuple2<Boolean, Row>, Row> {

    private static final Logger log = LoggerFactory.getLogger(RuleNodeMapFunction.class);
    private final RuleNodeConfig nodeConfig;
    private final Strategy strategy;
    private final RowTypeInfo fieldTypeInfo;

    public RuleNodeMapFunction(RuleNodeConfig nodeConfig, Strategy strategy, RowTypeInfo fieldTypeInfo)
    {
        this.nodeConfig = nodeConfig;
        this.strategy = strategy;
        this.fieldTypeInfo = fieldTypeInfo;
    }

    /**
     * Additions and retractions are both evaluated; the emitted row takes the kind of f1, so a
     * retraction stays one.
     */
    @Override
    public void flatMap(Tuple2<Boolean, Row> tuple2, Collector<Row> collector) throws Exception
    {
        log.info("节点[{}], 执行中>>>, 接收数据[{}]", nodeConfig.getNodeName(), tuple2);
        // 组装事件数据
        Map<String, Object> eventMap = new HashMap<>();
        // Mapping by position requires fieldTypeInfo to have exactly the upstream row's field
        // order and count.
        for (int i = 0; i < fieldTypeInfo.getFieldNames().length; i++) {
            eventMap.put(fieldTypeInfo.getFieldNames()[i], tuple2.f1.getField(i));
        }
        // 编译脚本
        Expression[] expressions = AviatorUtils.compileScript(nodeConfig.getScripts(), true);
        // 执行脚本
        Map<String, Object> resultMap = AviatorUtils.executeScript(nodeConfig.getScripts(), nodeConfig.getScriptParams(),
                expressions, strategy.getFieldsType(), strategy.getFieldsFormat(), eventMap);
        log.info("节点[{}], 脚本返回值：{}", nodeConfig.getNodeName(), resultMap);

        // 输出结果
        boolean hit = (boolean) resultMap.get(BaseConstant.RESULT_HIT);
        Object[] objects = new Object[nodeConfig.getOutputFields().length];
        for (int i = 0; i < nodeConfig.getOutputFields().length; i++) {
            // An output field missing from the result becomes null instead of failing.
            objects[i] = resultMap.get(nodeConfig.getOutputFields()[i]);
        }
        // Output layout is the upstream fields, then hit, then the outputs. For example, 3
        // upstream fields and 2 output fields give 6 columns.
        collector.collect(Row.join(tuple2.f1, Row.of(hit), Row.of(objects)));
    }

}
