/*
 * Checks how strategy JSON is turned into objects. Each nodeMap entry becomes the node class that
 * matches its nodeType, with a nodeInfo of that class's config type. Class names in fieldsType
 * become Class objects. exchangeFieldsRelation turns fieldsRelation into its inverse, fieldsBid.
 * The JSON is written with single quotes, which are swapped for double ones before parsing.
 */
package com.evroro.est.strategy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evroro.est.common.utils.JsonUtils;
import com.evroro.est.strategy.node.branch.BranchStrategyNode;
import com.evroro.est.strategy.node.dataloader.DataLoaderStrategyNode;
import com.evroro.est.strategy.node.derived.DerivedStrategyNode;
import com.evroro.est.strategy.node.end.EndStrategyNode;
import com.evroro.est.strategy.node.http.HttpStrategyNode;
import com.evroro.est.strategy.node.rule.RuleStrategyNode;
import com.evroro.est.strategy.node.start.StartStrategyNode;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StrategyJsonTest {

    @Test
    public void nodesParseIntoTheClassOfTheirTypeWithTheirConfigs() {
        // One node for each of seven types; the casts below show that JDBC_DATA becomes
        // DataLoaderStrategyNode and DERIVE_FIELD becomes DerivedStrategyNode.
        String json = ("{'strategyKey':'s1','fieldsType':{'amount':'java.math.BigDecimal'},'fieldsRelation':{'amt':'amount'},"
                + "'nodeMap':{"
                + "'start':{'nodeType':'START','nodeInfo':{'nodeKey':'start','selectSql':'SELECT 1'}},"
                + "'rule':{'nodeType':'RULE','nodeInfo':{'scripts':['r.av'],'scriptParams':[['amount']],'outputFields':['level']}},"
                + "'branch':{'nodeType':'BRANCH','nodeInfo':{'upstreamSql':'SELECT 2'}},"
                + "'derive':{'nodeType':'DERIVE_FIELD','nodeInfo':{'outputFields':['fee']}},"
                + "'jdbc':{'nodeType':'JDBC_DATA','nodeInfo':{'upstreamSql':'SELECT 3'}},"
                + "'http':{'nodeType':'HTTP_DATA','nodeInfo':{'dimTable':'score_api','dimJoin':{'id':'user_id'}}},"
                + "'end':{'nodeType':'END','nodeInfo':{'upstreamSql':'SELECT 4'}}}}").replace('\'', '"');
        // as StrategyRunner.loadStrategy reads /strategy.json
        Strategy strategy = JsonUtils.parseObject(json, Strategy.class);
        // Without this call, getFieldsBid would not hold the inverted relation checked at the end.
        strategy.exchangeFieldsRelation();

        Map<String, BaseStrategyNode> nodes = strategy.getNodeMap();
        assertEquals("SELECT 1", ((StartStrategyNode) nodes.get("start")).getNodeInfo().getSelectSql());
        RuleStrategyNode rule = (RuleStrategyNode) nodes.get("rule");
        // scriptParams holds one array of field names per script, here [['amount']] for the single
        // script r.av.
        assertArrayEquals(new String[]{"amount"}, rule.getNodeInfo().getScriptParams().get(0));
        assertArrayEquals(new String[]{"level"}, rule.getNodeInfo().getOutputFields());
        assertEquals("SELECT 2", ((BranchStrategyNode) nodes.get("branch")).getNodeInfo().getUpstreamSql());
        assertArrayEquals(new String[]{"fee"}, ((DerivedStrategyNode) nodes.get("derive")).getNodeInfo().getOutputFields());
        assertEquals("SELECT 3", ((DataLoaderStrategyNode) nodes.get("jdbc")).getNodeInfo().getUpstreamSql());
        assertEquals("user_id", ((HttpStrategyNode) nodes.get("http")).getNodeInfo().getDimJoin().get("id"));
        assertEquals("SELECT 4", ((EndStrategyNode) nodes.get("end")).getNodeInfo().getUpstreamSql());
        // The class name given as a string is loaded as a Class.
        assertEquals(BigDecimal.class, strategy.getFieldsType().get("amount"));
        // 'amt':'amount' becomes amount → amt.
        assertEquals("amt", strategy.getFieldsBid().get("amount"));
    }

    @Test
    public void exchangeFieldsRelationInvertsIt() {
        // Built directly with setters, without JSON.
        Strategy strategy = new Strategy();
        Map<String, String> relation = new HashMap<>();
        relation.put("amt", "x");
        relation.put("ts", "t");
        strategy.setFieldsRelation(relation);
        strategy.exchangeFieldsRelation();
        Map<String, String> expected = new HashMap<>();
        expected.put("x", "amt");
        expected.put("t", "ts");
        assertEquals(expected, strategy.getFieldsBid());
        // Exchanging again on the same object replaces the earlier result, and an empty relation
        // yields an empty map.
        strategy.setFieldsRelation(Collections.emptyMap());
        strategy.exchangeFieldsRelation();
        assertEquals(Collections.emptyMap(), strategy.getFieldsBid());
    }
}
