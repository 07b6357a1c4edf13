/*
 * Holds a statistical node's scripts and a list of string arrays of script parameters, each set
 * and read through plain setters and getters with no checks or copying.
 */
package com.evroro.est.strategy.node.statistical;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;

/**
 * 统计策略节点
 */
public class StatisticalNodeConfig extends BaseNodeConfig {

    private String[] scripts;

    private List<String[]> scriptParams;

    public void setScripts(String[] scripts) {
        this.scripts = scripts;
    }

    public void setScriptParams(List<String[]> scriptParams) {
        this.scriptParams = scriptParams;
    }

    public String[] getScripts() {
        return scripts;
    }

    public List<String[]> getScriptParams() {
        return scriptParams;
    }

}
