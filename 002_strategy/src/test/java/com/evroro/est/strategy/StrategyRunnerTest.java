/*
 * Prepares one strategy, with key t, once for the whole class, then checks the columns and rows of
 * each node view and the functions StrategyRunner registered. Most nodes read node_t_start's rows
 * (1, 50), (2, 150), (3, 250); the *Sum nodes read the running SUM of amount instead. Scripts
 * under scripts/ compute risk_level, channel and fee from amount. Updating results are compared as
 * the full changelog, so each new sum appears as -U of the old row followed by +U of the new one.
 */
package com.evroro.est.strategy;

import static org.apache.flink.table.api.Expressions.$;
import static org.apache.flink.table.api.Expressions.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.types.RowKind;
import org.junit.BeforeClass;
import org.junit.Test;

/** The nodes and custom functions of a strategy prepared by StrategyRunner, with the example's scripts. */
public class StrategyRunnerTest {

    private static StreamTableEnvironment tEnv;
    /** An updating upstream: each new sum retracts the one before. */
    private static final String SUM = "'upstreamSql':'SELECT SUM(amount) AS amount FROM node_t_start'";

    @BeforeClass
    public static void prepare() throws Exception {
        // functionsNamed gives SplitFunction the alias SplitWords; the tests call Decision, Total
        // and Top2 under the names StrategyRunner gives them.
        tEnv = LocalFlink.prepare("{'strategyKey':'t','nodeMap':{"
                + "'start':{'nodeType':'START','nodeInfo':{'nodeKey':'start','selectSql':'SELECT * FROM (VALUES (1, 50), (2, 150), (3, 250)) AS v(id, amount)'}},"
                + "'rule':{'nodeType':'RULE','nodeInfo':{'nodeKey':'rule','upstreamSql':'SELECT * FROM node_t_start',"
                + "'scripts':['scripts/large_amount.av'],'scriptParams':[['amount']],'outputFields':['risk_level']}},"
                + "'branch':{'nodeType':'BRANCH','nodeInfo':{'nodeKey':'branch','upstreamSql':'SELECT id, amount FROM node_t_start',"
                + "'scripts':['scripts/manual_review.av'],'scriptParams':[['amount']],'outputFields':['channel']}},"
                + "'derive':{'nodeType':'DERIVE_FIELD','nodeInfo':{'nodeKey':'derive','upstreamSql':'SELECT id, amount FROM node_t_start',"
                + "'scripts':['scripts/fee.av'],'scriptParams':[['amount']],'outputFields':['fee']}},"
                + "'end':{'nodeType':'END','nodeInfo':{'nodeKey':'end','upstreamSql':'SELECT id, risk_level FROM node_t_rule'}},"
                + "'ruleSum':{'nodeType':'RULE','nodeInfo':{'nodeKey':'ruleSum'," + SUM + ",'scripts':['scripts/large_amount.av'],'scriptParams':[['amount']],'outputFields':['risk_level']}},"
                + "'branchSum':{'nodeType':'BRANCH','nodeInfo':{'nodeKey':'branchSum'," + SUM + ",'scripts':['scripts/manual_review.av'],'scriptParams':[['amount']],'outputFields':['channel']}},"
                + "'deriveSum':{'nodeType':'DERIVE_FIELD','nodeInfo':{'nodeKey':'deriveSum'," + SUM + ",'scripts':['scripts/fee.av'],'scriptParams':[['amount']],'outputFields':['fee']}},"
                + "'endSum':{'nodeType':'END','nodeInfo':{'nodeKey':'endSum','upstreamSql':'SELECT amount, risk_level FROM node_t_ruleSum'}}},"
                + "'fieldsType':{'amount':'java.lang.Integer','risk_level':'java.lang.String','channel':'java.lang.String','fee':'java.lang.Double'},"
                + "'fieldsFormat':{},'fieldsRelation':{},'functionsNamed':{'SplitFunction':'SplitWords'}}");
    }

    /**
     * Checks the column names from the view's schema first, then its rows.
     */
    private static void assertView(String view, String[] columns, String rows) throws Exception {
        assertArrayEquals(columns, tEnv.from(view).getSchema().getFieldNames());
        assertRows(view, rows);
    }

    private static void assertRows(String view, String rows) throws Exception {
        assertEquals(rows, LocalFlink.rows(tEnv, "SELECT * FROM " + view).toString());
    }

    @Test
    public void startViewHoldsTheRowsOfItsQuery() throws Exception {
        assertView("node_t_start", new String[]{"id", "amount"}, "[+I[1, 50], +I[2, 150], +I[3, 250]]");
    }

    @Test
    public void ruleViewAppendsHitThenOutputFields() throws Exception {
        // The asserted rows show 50 as not hit with low, and 150 and 250 as hit with high.
        assertView("node_t_rule", new String[]{"id", "amount", "rule_hit", "risk_level"},
                "[+I[1, 50, false, low], +I[2, 150, true, high], +I[3, 250, true, high]]");
        // The sums 50, 200 and 450 are 50, then 50+150, then 200+250; each new sum retracts the
        // row of the one before.
        assertRows("node_t_ruleSum", "[+I[50, false, low], -U[50, false, low], +U[200, true, high], -U[200, true, high], +U[450, true, high]]");
    }

    @Test
    public void branchViewAppendsHitThenOutputFields() throws Exception {
        // Only 250 is hit and goes to manual; 50 and 150 stay auto.
        assertView("node_t_branch", new String[]{"id", "amount", "branch_hit", "channel"},
                "[+I[1, 50, false, auto], +I[2, 150, false, auto], +I[3, 250, true, manual]]");
        assertRows("node_t_branchSum", "[+I[50, false, auto], -U[50, false, auto], +U[200, true, manual], -U[200, true, manual], +U[450, true, manual]]");
    }

    @Test
    public void deriveViewAppendsDerivedFields() throws Exception {
        // The asserted fees equal amount × 0.02 in every row: 50 → 1.0, 150 → 3.0, 250 → 5.0, and
        // for the sums 200 → 4.0, 450 → 9.0.
        assertView("node_t_derive", new String[]{"id", "amount", "fee"}, "[+I[1, 50, 1.0], +I[2, 150, 3.0], +I[3, 250, 5.0]]");
        assertRows("node_t_deriveSum", "[+I[50, 1.0], -U[50, 1.0], +U[200, 4.0], -U[200, 4.0], +U[450, 9.0]]");
    }

    @Test
    public void endViewHoldsTheUpstreamRows() throws Exception {
        // END adds no columns, so its view is exactly its upstream query.
        assertView("node_t_end", new String[]{"id", "risk_level"}, "[+I[1, low], +I[2, high], +I[3, high]]");
        assertRows("node_t_endSum", "[+I[50, low], -U[50, low], +U[200, high], -U[200, high], +U[450, high]]");
    }

    @Test
    public void scalarFunctionIsRegisteredUnderItsClassNameLessFunction() throws Exception {
        // Decision(true, false) gives REJECT and Decision(false, true) gives PASS.
        assertEquals("[+I[REJECT, PASS]]", LocalFlink.rows(tEnv, "SELECT Decision(true, false), Decision(false, true)").toString());
    }

    @Test
    public void tableFunctionIsRegisteredUnderItsAlias() throws Exception {
        // The single input 'a,b' expands into one row per word.
        assertEquals("[+I[a], +I[b]]", LocalFlink.rows(tEnv,
                "SELECT w FROM (VALUES ('a,b')) AS t(s), LATERAL TABLE(SplitWords(s)) AS x(w)").toString());
    }

    @Test
    public void aggregateFunctionAggregates() throws Exception {
        // A streaming aggregate emits an update after each input, so only the last row is checked:
        // 1+2+3 = 6.
        List<Row> rows = LocalFlink.rows(tEnv, "SELECT Total(v) FROM (VALUES (1), (2), (3)) AS t(v)");
        assertEquals("+U[6]", rows.get(rows.size() - 1).toString());
    }

    @Test
    public void tableAggregateFunctionEmitsItsRows() throws Exception {
        List<Row> result = new ArrayList<>();
        // Table aggregates are called through the Table API with flatAggregate, since SQL has no
        // syntax for them.
        tEnv.sqlQuery("SELECT * FROM (VALUES (1), (3), (2)) AS t(v)").flatAggregate(call("Top2", $("v"))).select($("*"))
                .execute().collect().forEachRemaining(row -> {
                    // Row.equals compares the row kind too, so the kind is reset to INSERT before
                    // adding or removing; that way a retraction removes the row that an earlier
                    // insert added.
                    RowKind kind = row.getKind();
                    row.setKind(RowKind.INSERT);
                    if (kind == RowKind.INSERT || kind == RowKind.UPDATE_AFTER) {
                        result.add(row);
                    } else {
                        result.remove(row);
                    }
                });
        // The remaining rows are the top two of 1, 3, 2, largest first.
        assertEquals("[+I[3], +I[2]]", result.toString());
    }
}
