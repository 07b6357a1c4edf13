/*
 * Configuration for the rule node: the upstream query, plus the Aviator scripts, their parameters
 * and the output field names that RuleNodeMapFunction evaluates for every row.
 */
package com.evroro.est.strategy.node.rule;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;

import lombok.Getter;

/**
 * 规则节点的配置
 */
@Getter
public class RuleNodeConfig extends BaseNodeConfig {
    private String upstreamSql;

    private String[] scripts;
    /**
     * Passed together with scripts to AviatorUtils.executeScript.
     */
    private List<String[]> scriptParams;
    /**
     * Each name is looked up in the script result map. The values are appended to the row in this
     * order.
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

}
