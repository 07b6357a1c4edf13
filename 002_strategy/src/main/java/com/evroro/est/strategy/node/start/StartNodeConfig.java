/*
 * Holds a start node's settings: a SELECT query, scripts with their parameter arrays, and output
 * field names. The start node reads only the query when it builds its view.
 */
package com.evroro.est.strategy.node.start;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;

/**
 * 开始策略节点
 */
public class StartNodeConfig extends BaseNodeConfig {

    /**
     * Run as-is by the table environment; the columns it returns become the node's row type and
     * field names.
     */
    private String selectSql;

    private String[] scripts;

    private List<String[]> scriptParams;

    private String[] outputFields;

    public void setSelectSql(String selectSql) {
        this.selectSql = selectSql;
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

    public String getSelectSql() {
        return selectSql;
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
