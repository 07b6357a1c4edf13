/*
 * Records one node's run: its key, its name and type labels, the elapsed time, and whether and
 * where execution continues. The constructor fills the identity fields. setCommonNext derives
 * nextRunning from the node's execute mode and hit flag, while the next key and the time are set
 * separately.
 */
package com.evroro.est.strategy.result;

import com.evroro.est.strategy.enums.NodeExecuteMode;

public class NodeResult {

    /**
     * 节点编号
     */
    private String nodeKey;

    /**
     * 是否需要运行下一节点
     */
    private boolean nextRunning;

    /**
     * 下一节点编号
     */
    private String nextNodeKey;

    /**
     * 节点类型名称
     */
    private String nodeTypeName;

    /**
     * 节点名称
     */
    private String nodeName;

    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 耗时
     */
    private Long consume;


    public NodeResult(String nodeKey, String nodeName, String nodeTypeName, String nodeType) {
        this.nodeKey  = nodeKey;
        this.nodeName = nodeName;
        this.nodeTypeName = nodeTypeName;
        this.nodeType = nodeType;
    }

    /**
     * Only ever sets nextRunning to true, never back to false, so it starts false and a true
     * already set stays. Example: TRIGGER with isHit true continues, while NOT_TRIGGER with isHit
     * true leaves it false. ALWAYS ignores isHit; the other listed modes unbox it, so a null isHit
     * throws NullPointerException, as does a null mode.
     */
    public void setCommonNext(NodeExecuteMode executeMode, Boolean isHit){
        switch (executeMode) {
            case ALWAYS:
                this.setNextRunning(true);
                break;
            case NOT_TRIGGER:
            case NO_DATA:
                if (!isHit) {
                    this.setNextRunning(true);
                }
                break;
            case TRIGGER:
            case HAVE_DATA:
                if (isHit) {
                    this.setNextRunning(true);
                }
                break;
            // Modes not listed leave nextRunning as it was.
            default:
                break;
        }
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public boolean isNextRunning() {
        return nextRunning;
    }

    public String getNextNodeKey() {
        return nextNodeKey;
    }

    public String getNodeTypeName() {
        return nodeTypeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public Long getConsume() {
        return consume;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public void setNextRunning(boolean nextRunning) {
        this.nextRunning = nextRunning;
    }

    public void setNextNodeKey(String nextNodeKey) {
        this.nextNodeKey = nextNodeKey;
    }

    public void setNodeTypeName(String nodeTypeName) {
        this.nodeTypeName = nodeTypeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setConsume(Long consume) {
        this.consume = consume;
    }


}
