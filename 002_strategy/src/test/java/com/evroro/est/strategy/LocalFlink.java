/*
 * Gives the strategy tests a local Flink StreamTableEnvironment built by JobEnvironment from a
 * fixed Job, runs the given DDL, then has StrategyRunner register the strategy's views and
 * functions. The DDL runs before prepare because node SQL refers to those tables. rows then runs
 * any query on that environment and returns every change row it produced, in arrival order.
 */
package com.evroro.est.strategy;

import com.evroro.est.common.entity.Job;
import com.evroro.est.common.flink.job.JobEnvironment;
import com.evroro.est.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.util.CloseableIterator;

/** Shared test helper: a strategy prepared on a local Flink built by JobEnvironment, and its views read. */
public class LocalFlink {

    public static Job job() {
        // Parallelism 1 and no restarts, so a failing node throws at once instead of being
        // retried.
        Job job = JsonUtils.parseObject("{\"parallelism\":1,\"restartStrategy\":{\"restartMode\":\"none\"},"
                + "\"checkpointConfig\":{\"checkpointInterval\":60,\"tolerableCheckpointFailureNumber\":0,"
                + "\"externalizedCheckpointCleanup\":\"DELETE_ON_CANCELLATION\"}}", Job.class);
        // An empty argument list still gives the Job a ParameterTool, as StrategyApp.main provides
        // one.
        job.setParameters(ParameterTool.fromArgs(new String[0]));
        return job;
    }

    /** Prepares the strategy given as JSON (single quotes stand for double ones) after the given DDL. */
    public static StreamTableEnvironment prepare(String strategyJson, String... ddl) throws Exception {
        Job job = job();
        StreamTableEnvironment tEnv = JobEnvironment.getStreamTableEnvironment(job, JobEnvironment.getStreamExecutionEnvironment(job));
        for (String statement : ddl) {
            tEnv.executeSql(statement);
        }
        // Single quotes are turned into double ones so tests can write the JSON without escapes;
        // this means string values inside it cannot contain a single quote.
        Strategy strategy = JsonUtils.parseObject(strategyJson.replace('\'', '"'), Strategy.class);
        // Fills the inverted map returned by getFieldsBid before StrategyRunner reads the
        // strategy.
        strategy.exchangeFieldsRelation();
        new StrategyRunner().prepare(tEnv, strategy);
        return tEnv;
    }

    public static List<Row> rows(StreamTableEnvironment tEnv, String sql) throws Exception {
        List<Row> rows = new ArrayList<>();
        // Collects until the query ends, so it only returns for bounded inputs; the iterator is
        // closed in every case.
        try (CloseableIterator<Row> it = tEnv.executeSql(sql).collect()) {
            it.forEachRemaining(rows::add);
        }
        return rows;
    }
}
