/*
 * Passes each incoming row downstream unchanged, one row out for each row in, after logging it
 * under the configured node name; it is the per-record step of the start node's stream.
 */
package com.evroro.est.strategy.node.start;

import com.evroro.est.strategy.Strategy;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartNodeMapFunction implements FlatMapFunction<Row, Row> {

    private static final Logger log = LoggerFactory.getLogger(StartNodeMapFunction.class);

    private final StartNodeConfig nodeConfig;

    private final Strategy strategy;

    public StartNodeMapFunction(StartNodeConfig nodeConfig, Strategy strategy) {
        this.nodeConfig = nodeConfig;
        this.strategy = strategy;
    }

    @Override
    public void flatMap(Row row, Collector<Row> collector) throws Exception {
        // Logged at info level for every record, so log volume grows with the input rate.
        log.info("节点[{}], 执行中>>>, 接收数据[{}]", nodeConfig.getNodeName(), row);
        collector.collect(row);
    }
}
