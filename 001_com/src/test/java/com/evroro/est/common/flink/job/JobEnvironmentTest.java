/*
 * Builds Flink stream and table environments from Job objects read as JSON and checks how each Job
 * setting reaches them: state backend, restart strategy, checkpointing, queryable state, planner
 * choice, job name, window emit options, pipeline jars and classpaths, and idle state retention.
 * Every case starts from the same base Job made in job, adds or overrides fields, and reads the
 * outcome back from the environment or its TableConfig.
 */
package com.evroro.est.common.flink.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evroro.est.common.entity.Job;
import com.evroro.est.common.utils.JsonUtils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.flink.api.common.restartstrategy.RestartStrategies;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.PipelineOptions;
import org.apache.flink.configuration.QueryableStateOptions;
import org.apache.flink.contrib.streaming.state.RocksDBStateBackend;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.runtime.state.filesystem.FsStateBackend;
import org.apache.flink.runtime.state.memory.MemoryStateBackend;
import org.apache.flink.streaming.api.CheckpointingMode;
import org.apache.flink.streaming.api.environment.CheckpointConfig;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.TableConfig;
import org.apache.flink.table.api.internal.TableEnvironmentImpl;
import org.apache.flink.table.planner.delegation.StreamPlanner;
import org.apache.flink.table.planner.plan.utils.WindowEmitStrategy;
import org.junit.Test;

public class JobEnvironmentTest {

    /** A Job as job.json gives it, with the given fields added (single quotes stand for double ones). */
    private static Job job(String fields, String... args) {
        // The base already sets restartStrategy and checkpointConfig; a fields string that repeats
        // one of these keys replaces the base value, since Jackson keeps the later of two equal
        // keys when binding a bean. Every single quote becomes a double quote, so no value here
        // can hold an apostrophe.
        Job job = JsonUtils.parseObject(("{'jobName':'orders','version':'3','parallelism':2,'restartStrategy':{},"
                + "'checkpointConfig':{'checkpointInterval':60,'tolerableCheckpointFailureNumber':0,"
                + "'externalizedCheckpointCleanup':'DELETE_ON_CANCELLATION'}" + fields + "}").replace('\'', '"'), Job.class);
        // args are read as "--key value" pairs, e.g. "--jobName nightly" gives the parameter
        // jobName with value nightly.
        job.setParameters(ParameterTool.fromArgs(args));
        return job;
    }

    private static StreamExecutionEnvironment env(String fields) throws Exception {
        return JobEnvironment.getStreamExecutionEnvironment(job(fields));
    }

    private static TableConfig tableConfig(String fields, String... args) throws Exception {
        Job job = job(fields, args);
        // The table environment is built on the stream environment of the same Job, and only its
        // TableConfig is returned.
        return JobEnvironment.getStreamTableEnvironment(job, JobEnvironment.getStreamExecutionEnvironment(job)).getConfig();
    }

    @Test
    public void stateBackends() throws Exception {
        String dir = "'checkpointDir':'file:///tmp/cp'";
        // Even the memory backend needs checkpointDir; without it the next test expects a
        // RuntimeException.
        assertTrue(env(",'stateBackend':{'backend':'memory'," + dir + "}").getStateBackend() instanceof MemoryStateBackend);
        // Flink 1.13 takes the async flag and always snapshots asynchronously
        for (String async : new String[]{"", ",'asynchronousSnapshots':false"}) {
            assertEquals("file:/tmp/cp", ((FsStateBackend) env(",'stateBackend':{'backend':'filesystem'," + dir + async + "}")
                    .getStateBackend()).getCheckpointPath().toString());
        }
        // without the flag RocksDB keeps its own default
        assertEquals(new RocksDBStateBackend("file:///tmp/cp").isIncrementalCheckpointsEnabled(),
                ((RocksDBStateBackend) env(",'stateBackend':{'backend':'rocksdb'," + dir + "}").getStateBackend()).isIncrementalCheckpointsEnabled());
        // enableIncremental true switches RocksDB incremental checkpoints on.
        assertTrue(((RocksDBStateBackend) env(",'stateBackend':{'backend':'rocksdb'," + dir + ",'enableIncremental':true}")
                .getStateBackend()).isIncrementalCheckpointsEnabled());
    }

    @Test(expected = RuntimeException.class)
    public void stateBackendWithoutCheckpointDirectoryIsRefused() throws Exception {
        env(",'stateBackend':{'backend':'memory'}");
    }

    @Test
    public void restartStrategies() throws Exception {
        // restartMode chooses the strategy, and durations are given in seconds, e.g.
        // delayBetweenAttempts 5 becomes Time.of(5, SECONDS).
        assertEquals(RestartStrategies.noRestart(), env(",'restartStrategy':{'restartMode':'none'}").getRestartStrategy());
        assertEquals(RestartStrategies.fixedDelayRestart(3, Time.of(5, TimeUnit.SECONDS)),
                env(",'restartStrategy':{'restartMode':'fixed-delay','restartAttempts':3,'delayBetweenAttempts':5}").getRestartStrategy());
        // At most 3 failures within a failureInterval of 300 s, with a delayInterval of 10 s
        // before each restart.
        assertEquals(RestartStrategies.failureRateRestart(3, Time.of(300, TimeUnit.SECONDS), Time.of(10, TimeUnit.SECONDS)),
                env(",'restartStrategy':{'restartMode':'failure-rate','failureRate':3,'failureInterval':300,'delayInterval':10}").getRestartStrategy());
        // exponential-delay, like a restartStrategy without restartMode as in the base Job, gives
        // fallBackRestart.
        assertEquals(RestartStrategies.fallBackRestart(), env(",'restartStrategy':{'restartMode':'exponential-delay'}").getRestartStrategy());
        assertEquals(RestartStrategies.fallBackRestart(), env("").getRestartStrategy());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownRestartModeIsRefused() throws Exception {
        // An unknown mode such as "always" is refused with IllegalArgumentException instead of
        // falling back.
        env(",'restartStrategy':{'restartMode':'always'}");
    }

    @Test
    public void checkpointSettingsAreGivenInSeconds() throws Exception {
        CheckpointConfig checkpoints = env(",'checkpointConfig':{'checkpointInterval':60,'checkpointTimeout':600,'minPauseBetweenCheckpoints':5,"
                + "'maxConcurrentCheckpoints':2,'tolerableCheckpointFailureNumber':3,'checkpointingMode':'AT_LEAST_ONCE',"
                + "'externalizedCheckpointCleanup':'RETAIN_ON_CANCELLATION'}").getCheckpointConfig();
        // Time values are given in seconds and multiplied by 1000: 60 becomes 60_000 ms, 600
        // becomes 600_000 and 5 becomes 5_000, while counts such as maxConcurrentCheckpoints pass
        // unchanged.
        assertEquals(60_000, checkpoints.getCheckpointInterval());
        assertEquals(600_000, checkpoints.getCheckpointTimeout());
        assertEquals(5_000, checkpoints.getMinPauseBetweenCheckpoints());
        assertEquals(2, checkpoints.getMaxConcurrentCheckpoints());
        assertEquals(3, checkpoints.getTolerableCheckpointFailureNumber());
        assertEquals(CheckpointingMode.AT_LEAST_ONCE, checkpoints.getCheckpointingMode());
        assertEquals(CheckpointConfig.ExternalizedCheckpointCleanup.RETAIN_ON_CANCELLATION, checkpoints.getExternalizedCheckpointCleanup());
    }

    @Test
    public void queryableStateOptionsOfALocalRun() throws Exception {
        // The environment's configuration is read by reflection, as getConfiguration cannot be
        // called from here directly.
        Method configuration = StreamExecutionEnvironment.class.getDeclaredMethod("getConfiguration");
        configuration.setAccessible(true);
        Configuration enabled = (Configuration) configuration.invoke(env(",'queryableState':{'enable':true,'proxyPorts':'9069'}"));
        assertTrue(enabled.get(QueryableStateOptions.ENABLE_QUERYABLE_STATE_PROXY_SERVER));
        assertEquals("9069", enabled.get(QueryableStateOptions.PROXY_PORT_RANGE));
        // Without enable the proxy server stays off, yet proxyPorts is still written into the
        // configuration.
        Configuration disabled = (Configuration) configuration.invoke(env(",'queryableState':{'proxyPorts':'9070'}"));
        assertFalse(disabled.get(QueryableStateOptions.ENABLE_QUERYABLE_STATE_PROXY_SERVER));
        assertEquals("9070", disabled.get(QueryableStateOptions.PROXY_PORT_RANGE));
    }

    @Test
    public void streamingModeParameterChoosesTheTableEnvironment() {
        // A streamingMode parameter of "true" gives a StreamPlanner; "false", or no parameter at
        // all, gives another planner.
        assertTrue(((TableEnvironmentImpl) JobEnvironment.getTableEnvironment(job("", "--streamingMode", "true"))).getPlanner() instanceof StreamPlanner);
        assertFalse(((TableEnvironmentImpl) JobEnvironment.getTableEnvironment(job("", "--streamingMode", "false"))).getPlanner() instanceof StreamPlanner);
        assertFalse(((TableEnvironmentImpl) JobEnvironment.getTableEnvironment(job(""))).getPlanner() instanceof StreamPlanner);
    }

    @Test
    public void jobNameFromParameterElseNameAndVersion() throws Exception {
        // A --jobName parameter wins; without it the name is jobName and version joined by '_', so
        // "orders" and "3" give "orders_3".
        assertEquals("nightly", tableConfig("", "--jobName", "nightly").getConfiguration().get(PipelineOptions.NAME));
        assertEquals("orders_3", tableConfig("").getConfiguration().get(PipelineOptions.NAME));
    }

    @Test
    public void earlyFireWinsOverLateFire() throws Exception {
        Configuration both = tableConfig(",'window':{'tableExecEmitEarlyFireEnabled':true,'tableExecEmitEarlyFireDelay':'5 s',"
                + "'tableExecEmitLateFireEnabled':true,'tableExecEmitLateFireDelay':'9 s'}").getConfiguration();
        // With both enabled only the early fire keys are set and the late fire enabled key stays
        // absent, so early fire takes precedence.
        assertEquals("true", both.getString(WindowEmitStrategy.TABLE_EXEC_EMIT_EARLY_FIRE_ENABLED().key(), null));
        assertEquals("5 s", both.getString(WindowEmitStrategy.TABLE_EXEC_EMIT_EARLY_FIRE_DELAY().key(), null));
        assertNull(both.getString(WindowEmitStrategy.TABLE_EXEC_EMIT_LATE_FIRE_ENABLED().key(), null));
        Configuration late = tableConfig(",'window':{'tableExecEmitLateFireEnabled':true,'tableExecEmitLateFireDelay':'9 s'}").getConfiguration();
        // The late fire keys are written when early fire is not enabled.
        assertEquals("true", late.getString(WindowEmitStrategy.TABLE_EXEC_EMIT_LATE_FIRE_ENABLED().key(), null));
        assertEquals("9 s", late.getString(WindowEmitStrategy.TABLE_EXEC_EMIT_LATE_FIRE_DELAY().key(), null));
    }

    @Test
    public void pipelineJarsClasspathsAndIdleStateRetention() throws Exception {
        TableConfig config = tableConfig(",'idleStateRetention':24,'configuration':{'pipelineJars':'file:///tmp/a.jar','pipelineClasspaths':'file:///tmp/classes/'}");
        // Each single string becomes a one-element list under PipelineOptions.JARS and CLASSPATHS.
        assertEquals("[file:///tmp/a.jar]", config.getConfiguration().get(PipelineOptions.JARS).toString());
        assertEquals("[file:///tmp/classes/]", config.getConfiguration().get(PipelineOptions.CLASSPATHS).toString());
        // idleStateRetention is counted in hours: 24 gives Duration.ofHours(24).
        assertEquals(Duration.ofHours(24), config.getIdleStateRetention());
    }
}
