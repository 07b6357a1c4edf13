/*
 * Holds one strategy as Jackson parses it from strategy.json through the getters and setters. It
 * carries the node graph (nodeMap of polymorphic BaseStrategyNode values, and nodeRelation as
 * lists of node keys per node key), field types and formats, the mapping from stream fields to
 * strategy variables, and function aliases. fieldsBid is the reverse mapping and is derived by
 * exchangeFieldsRelation. StrategyRunner.loadStrategy calls that right after parsing, and
 * StrategyRunner.prepare reads nodeMap and functionsNamed.
 */
package com.evroro.est.strategy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Strategy implements Serializable {

    /** 策略版本. */
    private String version;
    /** 策略key. */
    private String strategyKey;
    /** 策略名称. */
    private String strategyName;
    /** 节点信息. */
    private Map<String, BaseStrategyNode> nodeMap;
    /** 节点之间的边关系. */
    private Map<String, List<String>> nodeRelation;
    /** 字段类型. */
    private Map<String, Class> fieldsType;
    /** 字段格式. */
    private Map<String, String> fieldsFormat;
    /** 字段关系<流字段，策略变量>. */
    private Map<String, String> fieldsRelation;
    /** 字段关系<策略变量, 流字段>，由fieldsRelation翻转得到. */
    private Map<String, String> fieldsBid;
    /** 函数命名<函数, 函数注册名>. */
    private Map<String, String> functionsNamed;

    public Map<String, BaseStrategyNode> getNodeMap() {
        return nodeMap;
    }

    /**
     * Copies each fieldsRelation entry into two parallel arrays (the value into key[], the key
     * into val[]) and then puts them back swapped into a new HashMap. For {amt=x, cnt=y} the
     * result is {x=amt, y=cnt}. If two stream fields share one variable, the later one visited
     * overwrites the earlier, so fieldsBid can be smaller than fieldsRelation. An empty
     * fieldsRelation gives an empty map, and a null one throws NullPointerException at size().
     */
    public void exchangeFieldsRelation() {
        Map<String, String> map = new HashMap<String, String>();
        int i = 0;
        int size = fieldsRelation.size();
        String[] key = new String[size];
        String[] val = new String[size];
        for (String keySt : fieldsRelation.keySet()) {
            val[i] = keySt;
            key[i] = fieldsRelation.get(keySt);
            i++;
        }
        for (int j = 0; j < size; j++) {
            map.put(key[j], val[j]);
        }
        // The whole map is replaced, so each call rebuilds fieldsBid from the current
        // fieldsRelation and drops anything set earlier through setFieldsBid.
        this.fieldsBid = map;
    }

    public String getVersion() {
        return version;
    }

    public String getStrategyKey() {
        return strategyKey;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public Map<String, List<String>> getNodeRelation() {
        return nodeRelation;
    }

    public Map<String, Class> getFieldsType() {
        return fieldsType;
    }

    public Map<String, String> getFieldsFormat() {
        return fieldsFormat;
    }

    public Map<String, String> getFieldsRelation() {
        return fieldsRelation;
    }

    public Map<String, String> getFieldsBid() {
        return fieldsBid;
    }

    public Map<String, String> getFunctionsNamed() {
        return functionsNamed;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStrategyKey(String strategyKey) {
        this.strategyKey = strategyKey;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public void setNodeMap(Map<String, BaseStrategyNode> nodeMap) {
        this.nodeMap = nodeMap;
    }

    public void setNodeRelation(Map<String, List<String>> nodeRelation) {
        this.nodeRelation = nodeRelation;
    }

    public void setFieldsType(Map<String, Class> fieldsType) {
        this.fieldsType = fieldsType;
    }

    public void setFieldsFormat(Map<String, String> fieldsFormat) {
        this.fieldsFormat = fieldsFormat;
    }

    public void setFieldsRelation(Map<String, String> fieldsRelation) {
        this.fieldsRelation = fieldsRelation;
    }

    public void setFieldsBid(Map<String, String> fieldsBid) {
        this.fieldsBid = fieldsBid;
    }

    public void setFunctionsNamed(Map<String, String> functionsNamed) {
        this.functionsNamed = functionsNamed;
    }
}
