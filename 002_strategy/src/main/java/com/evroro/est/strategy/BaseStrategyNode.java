/*
 * Abstract base for the nodes of a strategy graph, built by Jackson from strategy.json. The JSON
 * property nodeType selects the concrete subclass. Because visible is true, that property is also
 * handed on to deserialization rather than consumed by the type lookup. Each subclass keeps its
 * own settings in nodeInfo, typed by E. StrategyRunner.prepare calls prepare on every node in the
 * strategy's nodeMap.
 */
package com.evroro.est.strategy;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.evroro.est.strategy.node.branch.BranchStrategyNode;
import com.evroro.est.strategy.node.dataloader.DataLoaderStrategyNode;
import com.evroro.est.strategy.node.derived.DerivedStrategyNode;
import com.evroro.est.strategy.node.end.EndStrategyNode;
import com.evroro.est.strategy.node.http.HttpStrategyNode;
import com.evroro.est.strategy.node.rule.RuleStrategyNode;
import com.evroro.est.strategy.node.start.StartStrategyNode;

import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 基础策略节点.
 * @param <E> 节点信息
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "nodeType",
        visible = true
)
@JsonSubTypes({
        // Each name is the literal nodeType value expected in strategy.json, and a new node
        // subclass needs an entry here for Jackson to create it.
        @JsonSubTypes.Type(value = StartStrategyNode.class, name = "START"),
        @JsonSubTypes.Type(value = EndStrategyNode.class, name = "END"),
        @JsonSubTypes.Type(value = RuleStrategyNode.class, name = "RULE"),
        @JsonSubTypes.Type(value = DataLoaderStrategyNode.class, name = "JDBC_DATA"),
        @JsonSubTypes.Type(value = HttpStrategyNode.class, name = "HTTP_DATA"),
        @JsonSubTypes.Type(value = BranchStrategyNode.class, name = "BRANCH"),
        @JsonSubTypes.Type(value = DerivedStrategyNode.class, name = "DERIVE_FIELD")
})
public abstract class BaseStrategyNode<E> implements IStrategyNode {

    /** 节点类型. */
    private String nodeType;
    /** 节点信息. */
    protected E nodeInfo;

    // Runs after every table statement from TableLoader has executed but before the strategy's
    // functions are registered, so an override cannot use those functions yet.
    @Override
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy) {
        //空语句，节点不需要处理则不用改写。
    }

    /**
     * 获取节点信息.
     *
     * @return E 节点信息
     */
    public E getNodeInfo() {
        return nodeInfo;
    }

    /**
     * 设置节点信息.
     *
     * @param nodeInfo 节点信息
     */
    public void setNodeInfo(E nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
}
