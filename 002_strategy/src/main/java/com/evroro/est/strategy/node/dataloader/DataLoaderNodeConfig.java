/*
 * Holds a data-loader node's settings as plain mutable fields: the upstream SQL query, the rule
 * scripts, the parameter list for each script and the output field names. DataLoaderStrategyNode
 * reads only the upstream SQL. Each setter stores the given array or list reference directly, so a
 * caller that changes that array later also changes what the getters return.
 */
package com.evroro.est.strategy.node.dataloader;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;

public class DataLoaderNodeConfig extends BaseNodeConfig {
    // 上游sql
    private String upstreamSql;
    // 规则脚本(可以有多个规则脚本)
    private String[] scripts;
    // 规则脚本涉及到的指标
    private List<String[]> scriptParams;
// 衍生指标字段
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
