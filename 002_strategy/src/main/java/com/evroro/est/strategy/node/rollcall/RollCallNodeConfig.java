package com.evroro.est.strategy.node.rollcall;

import com.evroro.est.strategy.node.BaseNodeConfig;

import lombok.Getter;

/**
 * 数据打点节点的配置
 */
@Getter
public class RollCallNodeConfig extends BaseNodeConfig { }
