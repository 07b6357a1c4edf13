/*
 * Passes each retract-stream element's row through unchanged for the end node and drops the
 * Boolean flag. Before emitting, it logs the element together with the configured node name. The
 * constructor sets the config and the strategy.
 */
package com.evroro.est.strategy.node.end;

import com.evroro.est.strategy.Strategy;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 结束节点 MapFunction
 */
public class EndNodeMapFunction implements FlatMapFunction<Tuple2<Boolean, Row>, Row> {
    private static final Logger log = LoggerFactory.getLogger(EndNodeMapFunction.class);
    private EndNodeConfig nodeConfig;
    private Strategy strategy;

    public EndNodeMapFunction(EndNodeConfig nodeConfig,
                              Strategy strategy) {
        this.nodeConfig = nodeConfig;
        this.strategy = strategy;
    }

    @Override
    public void flatMap(Tuple2<Boolean, Row> tuple2,
                        Collector<Row> collector) throws Exception {
        // Logs at info level for every element, so each incoming row writes one log line.
        log.info("节点[{}], 执行中>>>, 接收数据[{}]", nodeConfig.getNodeName(), tuple2);
        // Only f1 is emitted, so the END view holds the upstream rows.
        collector.collect(tuple2.f1);
    }
}
