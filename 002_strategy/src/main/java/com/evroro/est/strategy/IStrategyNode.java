package com.evroro.est.strategy;

import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * StrategyRunner calls this once per node, after table DDL and before function registration.
 */
public interface IStrategyNode {
    /**
     * 准备节点数据.
     * @param tEnv 流表环境
     * @param strategy 策略对象
     */
    void prepare(StreamTableEnvironment tEnv, Strategy strategy);

}
