package com.evroro.est.strategy.node.ruleset;

import com.evroro.est.strategy.node.BaseNodeConfig;

/**
 * 规则集策略节点
 */
public class RuleSetNodeConfig extends BaseNodeConfig {

}
