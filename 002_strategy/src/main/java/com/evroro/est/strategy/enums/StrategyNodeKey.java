/*
 * Fixed keys for the start node, the end node and the active-marketing start node. getCode returns
 * the key string, such as "node_start", and getDesc returns its Chinese label.
 */
package com.evroro.est.strategy.enums;

/**
 * 策略节点key
 */
public enum StrategyNodeKey {
    START_NODE_KEY("node_start", "开始节点"),
    END_NODE_KEY("node_end", "结束节点"),
    MARKET_START_NODE_KEY("node_market_start", "主动营销策略的开始节点")
    ;
    private String code;
    private String desc;

    StrategyNodeKey(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}
