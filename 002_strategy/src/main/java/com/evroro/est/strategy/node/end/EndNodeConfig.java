/*
 * Holds an end node's settings as plain mutable fields: the upstream SQL, the rule scripts, the
 * parameter list for each script and the output field names. EndStrategyNode reads only the
 * upstream SQL to build the END view. The setters store the array and list references they are
 * given and do not copy them.
 */
package com.evroro.est.strategy.node.end;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;

/**
 * 结束节点配置
 */
public class EndNodeConfig extends BaseNodeConfig {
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
