package com.evroro.est.strategy.node.dataloader;

import com.evroro.est.strategy.Strategy;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards each upstream row unchanged. The Boolean in f0 is the add/retract flag from
 * toRetractStream; the row in f1 carries its kind, so a retraction stays one in the view.
 */
public class DataLoaderMapFunction implements FlatMapFunction<Tuple2<Boolean, Row>, Row> {
    private static final Logger log = LoggerFactory.getLogger(DataLoaderMapFunction.class);
    private DataLoaderNodeConfig nodeConfig;
    private Strategy strategy;

    public DataLoaderMapFunction(DataLoaderNodeConfig nodeConfig,
                                 Strategy strategy) {
        this.nodeConfig = nodeConfig;
        this.strategy = strategy;
    }

    @Override
    public void flatMap(Tuple2<Boolean, Row> tuple2,
                        Collector<Row> collector) throws Exception {
        log.info("节点[{}], 执行中>>>, 接收数据[{}]", nodeConfig.getNodeName(), tuple2);
        // Only f1 is emitted; its row kind tells a retraction from an addition.
        collector.collect(tuple2.f1);
    }
}
