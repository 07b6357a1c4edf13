/*
 * Holds a derived node's settings as plain mutable fields: the upstream SQL, the rule scripts, the
 * parameter list for each script and the output field names. DerivedStrategyNode and
 * DerivedNodeMapFunction read all four. The order of outputFields fixes the order of the columns
 * appended to each row. The setters store the references they are given and do not copy them.
 */
package com.evroro.est.strategy.node.derived;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;

public class DerivedNodeConfig extends BaseNodeConfig {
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
