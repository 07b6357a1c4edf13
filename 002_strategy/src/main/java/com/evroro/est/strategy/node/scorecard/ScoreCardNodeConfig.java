package com.evroro.est.strategy.node.scorecard;

/**
 * 评分卡策略节点
 */
public class ScoreCardNodeConfig {

}
