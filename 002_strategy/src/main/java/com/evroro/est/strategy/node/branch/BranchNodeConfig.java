/*
 * Configuration for a branch node. It holds the SQL that yields the node's input, the Aviator
 * scripts run on each record with their parameter lists, and the names of result fields appended
 * to each output row.
 */
package com.evroro.est.strategy.node.branch;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;

/**
 * 分支节点配置
 */
public class BranchNodeConfig extends BaseNodeConfig {

    private String upstreamSql;


    private String[] scripts;

    /**
     * These parameter lists are passed together with scripts to AviatorUtils.executeScript on
     * every record.
     */
    private List<String[]> scriptParams;

    /**
     * Order matters, because the values are appended to the output row in this order.
     */
    private String[] outputFields;

    public void setUpstreamSql(String upstreamSql) {
        this.upstreamSql = upstreamSql;
    }

    public void setScripts(String[] scripts) {
        this.scripts = scripts;
    }

    public void setScriptParams(List<String[]> scriptParams) {
        this.scriptParams = scriptParams;
    }

    public void setOutputFields(String[] outputFields) {
        this.outputFields = outputFields;
    }

    public String getUpstreamSql() {
        return upstreamSql;
    }


    public String[] getScripts() {
        return scripts;
    }

    public List<String[]> getScriptParams() {
        return scriptParams;
    }

    public String[] getOutputFields() {
        return outputFields;
    }

}
