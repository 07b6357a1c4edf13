/*
 * Name and key shared by node configurations. It is Serializable because configs such as
 * BranchNodeConfig are held by Flink functions, which get serialized.
 */
package com.evroro.est.strategy.node;

import java.io.Serializable;

public class BaseNodeConfig implements Serializable {

    private String nodeName;
    private String nodeKey;

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeKey() {
        return nodeKey;
    }
}
