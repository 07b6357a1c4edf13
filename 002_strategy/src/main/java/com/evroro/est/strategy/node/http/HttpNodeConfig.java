/*
 * Configuration for the HTTP lookup node, read through the Lombok-generated getters.
 * HttpStrategyNode uses the upstream query, the select query, the dimension table name and the
 * join mapping to wire up an asynchronous HTTP lookup.
 */
package com.evroro.est.strategy.node.http;

import com.evroro.est.strategy.node.BaseNodeConfig;

import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * 三方数据获取节点的配置
 */
@Getter
public class HttpNodeConfig extends BaseNodeConfig {
    /**
     * Query whose result is the node's input stream; its column names, in schema order, become the
     * left-side key list.
     */
    private String upstreamSql;
    private String selectSql;
    /**
     * Table name looked up in the default catalog and database; its options supply url, method,
     * header and routeParam.
     */
    private String dimTable;
    /**
     * Handed unchanged to HttpRichAsyncFunction together with the left and right column lists.
     */
    private Map<String, String> dimJoin;
    private String[] scripts;
    private List<String[]> scriptParams;
    private String[] outputFields;

    public void setUpstreamSql(String upstreamSql) {
        this.upstreamSql = upstreamSql;
    }

    public void setSelectSql(String selectSql) {
        this.selectSql = selectSql;
    }

    public void setDimTable(String dimTable) {
        this.dimTable = dimTable;
    }

    public void setDimJoin(Map<String, String> dimJoin) {
        this.dimJoin = dimJoin;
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
