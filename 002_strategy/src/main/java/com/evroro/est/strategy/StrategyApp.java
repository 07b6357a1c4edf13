package com.evroro.est.strategy;

import com.evroro.est.common.entity.Job;
import com.evroro.est.common.flink.job.JobEnvironment;
import com.evroro.est.common.utils.JsonUtils;
import com.evroro.est.common.utils.ResourceUtils;

import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.StatementSet;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * Starts a strategy job: the Job from /job.json with the command-line parameters, the strategy
 * from /strategy.json, then the Job's insertSql statements run together until the job ends.
 */
public class StrategyApp {

    public static void main(String[] args) throws Exception {
        Job job = JsonUtils.parseObject(ResourceUtils.getFile(StrategyApp.class, "/job.json"), Job.class);
        job.setParameters(ParameterTool.fromArgs(args));

        StreamExecutionEnvironment env = JobEnvironment.getStreamExecutionEnvironment(job);
        StreamTableEnvironment tEnv = JobEnvironment.getStreamTableEnvironment(job, env);

        StrategyRunner runner = new StrategyRunner();
        runner.prepare(tEnv, runner.loadStrategy());

        StatementSet statements = tEnv.createStatementSet();
        for (String insertSql : job.getInsertSql()) {
            statements.addInsertSql(insertSql);
        }
        statements.execute().await();
    }
}
