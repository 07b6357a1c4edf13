/*
 * Flink flatMap for a branch node, applied to each retract-stream record. It maps the upstream row
 * into a name-to-value map and runs the node's Aviator scripts over it. It then emits the row
 * extended with a hit flag and the configured output fields.
 */
package com.evroro.est.strategy.node.branch;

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

public class BranchMapFunction implements FlatMapFunction<Tuple2<Boolean, Row>, Row> {

  private static final Logger log = LoggerFactory.getLogger(BranchMapFunction.class);

  private final BranchNodeConfig nodeConfig;
  private final Strategy strategy;
  private final RowTypeInfo fieldTypeInfo;

  public BranchMapFunction(BranchNodeConfig nodeConfig, Strategy strategy, RowTypeInfo fieldTypeInfo) {
    this.nodeConfig = nodeConfig;
    this.strategy = strategy;
    this.fieldTypeInfo = fieldTypeInfo;
  }

  @Override
  public void flatMap(Tuple2<Boolean, Row> tuple2, Collector<Row> collector) throws Exception {

    log.info("节点[{}], 执行中>>>, 接收数据[{}]", nodeConfig.getNodeName(), tuple2);

    Map<String, Object> eventMap = new HashMap<>();
    // Names and positions must line up: the i-th name in fieldTypeInfo is the key for the i-th
    // field of the row.
    for (int i = 0; i < fieldTypeInfo.getFieldNames().length; i++) {
      eventMap.put(fieldTypeInfo.getFieldNames()[i], tuple2.f1.getField(i));
    }

    // 脚本执行
    Expression[] expressions = AviatorUtils.compileScript(nodeConfig.getScripts(), true);
    // compileScript runs on every record. executeScript receives the source scripts, their
    // compiled forms, the strategy's field types and formats, and the event map.
    Map<String, Object> resultMap = AviatorUtils.executeScript(nodeConfig.getScripts(), nodeConfig.getScriptParams(),
        expressions, strategy.getFieldsType(), strategy.getFieldsFormat(), eventMap);

    log.info("节点[{}], 脚本返回值：{}", nodeConfig.getNodeName(), resultMap);

    // The script results must hold a Boolean under BaseConstant.RESULT_HIT, and this cast unboxes
    // it into the hit flag.
    boolean hit = (boolean) resultMap.get(BaseConstant.RESULT_HIT);

    Object[] objects = new Object[nodeConfig.getOutputFields().length];
    // Each output field is looked up by name in the results. A name the scripts did not produce
    // leaves null in that slot.
    for (int i = 0; i < nodeConfig.getOutputFields().length; i++) {
      objects[i] = resultMap.get(nodeConfig.getOutputFields()[i]);
    }
    // Row layout is upstream fields, then hit, then outputFields in order, matching
    // fieldTypeInfoRet; the joined row takes the kind of f1, so a retraction stays one.
    collector.collect(Row.join(tuple2.f1, Row.of(hit), Row.of(objects)));
  }
}
