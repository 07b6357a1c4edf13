/*
 * Logs each incoming row with the node name and forwards it unchanged. HttpStrategyNode places it
 * directly after the asynchronous HTTP lookup.
 */
package com.evroro.est.strategy.node.http;

import com.evroro.est.strategy.Strategy;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 节点的 Map 数据处理
 */
public class HttpNodeMapFunction implements FlatMapFunction<Row, Row> {

    private static final Logger log = LoggerFactory.getLogger(HttpNodeMapFunction.class);
    private final HttpNodeConfig nodeConfig;
    private final Strategy strategy;

    public HttpNodeMapFunction(HttpNodeConfig nodeConfig, Strategy strategy) {
        this.nodeConfig = nodeConfig;
        this.strategy = strategy;
    }

    @Override
    public void flatMap(Row row, Collector<Row> collector) throws Exception
    {
        log.info("节点[{}], 执行中>>>, 接收数据[{}]", nodeConfig.getNodeName(), row);
        // Exactly one output per input, so this step never drops or multiplies rows.
        collector.collect(row);
    }

}
