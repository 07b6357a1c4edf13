/*
 * Builds Flink stream and table environments from a Job description, with every method static and
 * no shared state beyond the logger. getStreamExecutionEnvironment picks a local environment with
 * web UI or the context environment. It then applies parallelism, state backend, checkpointing and
 * restart strategy from the job. getStreamTableEnvironment layers a streaming table environment
 * over such a stream environment. getTableEnvironment creates a standalone one in streaming or
 * batch mode. Both table variants finish by passing their live Configuration to setConfiguration,
 * which writes pipeline name, default parallelism, jar and classpath lists and window emit
 * options.
 */
package com.evroro.est.common.flink.job;

import com.evroro.est.common.BaseConstant;
import com.evroro.est.common.entity.Job;
import com.evroro.est.common.entity.RestartStrategy;
import com.evroro.est.common.jit.JavaStringCompiler;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.common.restartstrategy.RestartStrategies;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.CoreOptions;
import org.apache.flink.configuration.PipelineOptions;
import org.apache.flink.configuration.QueryableStateOptions;
import org.apache.flink.contrib.streaming.state.RocksDBStateBackend;
import org.apache.flink.runtime.state.filesystem.FsStateBackend;
import org.apache.flink.runtime.state.memory.MemoryStateBackend;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.planner.plan.utils.WindowEmitStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据配置创建ENV
 */
public class JobEnvironment {
    private static final Logger log = LoggerFactory.getLogger(JobEnvironment.class);

    /**
     * Blink planner in streaming mode, shared by getStreamTableEnvironment and the streaming
     * branch of getTableEnvironment.
     */
    private static EnvironmentSettings getStreamingEnvironmentSettings() {

        return EnvironmentSettings.newInstance()
                .useBlinkPlanner()
                .inStreamingMode()
                .build();
    }

    /**
     * Used only when getTableEnvironment finds the streaming-mode parameter absent or not true.
     */
    private static EnvironmentSettings getBatchEnvironmentSettings() {

        return EnvironmentSettings.newInstance()
                .useBlinkPlanner()
                .inBatchMode()
                .build();
    }

    /**
     * 获取ExecutionEnvironment
     */
    public static StreamExecutionEnvironment getStreamExecutionEnvironment(Job job) throws IOException {
        StreamExecutionEnvironment env;
        // Only local runs build their own Configuration; otherwise getExecutionEnvironment returns
        // whatever environment the submitting context provides, and the queryable-state and
        // classpath settings below are not applied.
        if (job.getLocal()) {
            Configuration config = new Configuration();
            // 设置是否支持queryable_state(bool)
            if (job.getQueryableState() != null) {
                // Only a true flag is written; false leaves Flink's default for the proxy server
                // rather than forcing it off.
                if (job.getQueryableState().getEnable()) {
                    config.setBoolean(
                            QueryableStateOptions.ENABLE_QUERYABLE_STATE_PROXY_SERVER,
                            true);
                }

                // 设置queryable_state客户端端口(string)
                if (StringUtils.isNotEmpty(job.getQueryableState().getProxyPorts())) {
                    // The string is stored as given, so a single port or a range such as
                    // "9069-9075" is passed straight to Flink.
                    config.setString(
                            QueryableStateOptions.PROXY_PORT_RANGE,
                            job.getQueryableState().getProxyPorts());
                }
            }
            // The job's tasks load the functions compiled from JSON source from this folder.
            config.set(PipelineOptions.CLASSPATHS, Collections.singletonList(JavaStringCompiler.CLASS_DIR.toUri().toString()));
            env = StreamExecutionEnvironment.createLocalEnvironmentWithWebUI(config);
        } else {
            env = StreamExecutionEnvironment.getExecutionEnvironment();
        }
        // The steps below read the job's nested config objects without null checks, so the
        // checkpoint config and restart strategy objects must be present; a null state backend
        // object is allowed.
        env.setParallelism(job.getParallelism());
        // May throw before checkpointing is configured if a backend is given without a checkpoint
        // directory or with an unsupported type.
        setStateBackend(job, env);
        setCheckpointConfig(job, env);

        setRestartStrategy(job, env);

        return env;

    }

    /**
     * 获取StreamTableEnvironment
     */
    public static StreamTableEnvironment getStreamTableEnvironment(Job job, StreamExecutionEnvironment env) {
        // Created from the same env, so the parallelism, state backend, checkpoint and restart
        // settings applied there carry over to table jobs.
        StreamTableEnvironment tableEnvironment = StreamTableEnvironment.create(env, getStreamingEnvironmentSettings());
        if (job.getIdleStateRetention() != null) {
            // The job value is read as hours, e.g. 24 becomes a 24-hour retention; when null the
            // table config default is left in place.
            tableEnvironment.getConfig().setIdleStateRetention(Duration.ofHours(job.getIdleStateRetention()));
        }
        // Writes into the table environment's own Configuration, so it must come after create and
        // applies only to this table environment.
        setConfiguration(job, tableEnvironment.getConfig().getConfiguration());
        return tableEnvironment;
    }

    /**
     * 获取TableEnvironment
     */
    public static TableEnvironment getTableEnvironment(Job job) {
        TableEnvironment tableEnvironment;
        // The non-empty check comes first so getBoolean is only reached when the key has a value;
        // any value other than true, or a missing key, selects batch mode.
        if (StringUtils.isNotEmpty(job.getParameters().get(BaseConstant.PARAMETER_TOOL_STREAMING_MODE)) && job.getParameters().getBoolean(BaseConstant.PARAMETER_TOOL_STREAMING_MODE)) {
            // 流模式
            tableEnvironment = TableEnvironment.create(getStreamingEnvironmentSettings());
        } else {
            // 批模式
            tableEnvironment = TableEnvironment.create(getBatchEnvironmentSettings());
        }
        setConfiguration(job, tableEnvironment.getConfig().getConfiguration());
        return tableEnvironment;
    }

    /**
     * 作业配置
     */
    private static void setConfiguration(Job job, Configuration config) {
        // An explicit job-name parameter wins; otherwise the name is built as jobName_version,
        // e.g. "orders" and "3" give "orders_3".
        if (StringUtils.isNotEmpty(job.getParameters().get(BaseConstant.JOB_NAME))) {
            config.setString(PipelineOptions.NAME.key(), job.getParameters().get(BaseConstant.JOB_NAME));
        } else {
            config.setString(PipelineOptions.NAME.key(), job.getJobName() + "_" + job.getVersion());
        }

        // Mirrors the parallelism set on the stream environment so table-planned operators default
        // to the same value.
        config.set(CoreOptions.DEFAULT_PARALLELISM, job.getParallelism());

        if (job.getConfiguration() != null) {
            // 设置Jar文件列表
            if (StringUtils.isNotEmpty(job.getConfiguration().getPipelineJars())) {
                // The raw string is stored under the option key and only parsed into a list when
                // Flink reads the option.
                config.setString(PipelineOptions.JARS.key(), job.getConfiguration().getPipelineJars());
            }

            // 设置ClassPath
            if (StringUtils.isNotEmpty(job.getConfiguration().getPipelineClasspaths())) {
                config.setString(PipelineOptions.CLASSPATHS.key(), job.getConfiguration().getPipelineClasspaths());
            }
        }

        if (job.getWindow() != null) {

            // Early firing takes precedence: when both early and late firing are enabled, only the
            // early-fire keys are set and the late-fire settings are ignored.
            if (job.getWindow().getTableExecEmitEarlyFireEnabled()) {
                config.setBoolean(WindowEmitStrategy.TABLE_EXEC_EMIT_EARLY_FIRE_ENABLED().key(), true);

                // Delay is optional and kept as a string, e.g. "5 s", so Flink parses the duration
                // when the option is read.
                if (StringUtils.isNotEmpty(job.getWindow().getTableExecEmitEarlyFireDelay())) {
                    config.setString(WindowEmitStrategy.TABLE_EXEC_EMIT_EARLY_FIRE_DELAY().key(), job.getWindow().getTableExecEmitEarlyFireDelay());
                }
            } else if (job.getWindow().getTableExecEmitLateFireEnabled()) {
                config.setBoolean(WindowEmitStrategy.TABLE_EXEC_EMIT_LATE_FIRE_ENABLED().key(), true);

                if (StringUtils.isNotEmpty(job.getWindow().getTableExecEmitLateFireDelay())) {
                    config.setString(WindowEmitStrategy.TABLE_EXEC_EMIT_LATE_FIRE_DELAY().key(), job.getWindow().getTableExecEmitLateFireDelay());
                }
            }
        }
    }


    /**
     * Job values are seconds converted to milliseconds, e.g. an interval of 60 becomes 60000 ms;
     * timeout and minimum pause use the same conversion.
     */
    private static void setCheckpointConfig(Job job, StreamExecutionEnvironment env) {
        env.getCheckpointConfig().setCheckpointInterval(Duration.ofSeconds(job.getCheckpointConfig().getCheckpointInterval()).toMillis());
        env.getCheckpointConfig().setCheckpointingMode(job.getCheckpointConfig().getCheckpointingMode());
        env.getCheckpointConfig().setCheckpointTimeout(Duration.ofSeconds(job.getCheckpointConfig().getCheckpointTimeout()).toMillis());
        env.getCheckpointConfig().setMinPauseBetweenCheckpoints(Duration.ofSeconds(job.getCheckpointConfig().getMinPauseBetweenCheckpoints()).toMillis());
        env.getCheckpointConfig().setMaxConcurrentCheckpoints(job.getCheckpointConfig().getMaxConcurrentCheckpoints());
        env.getCheckpointConfig().setTolerableCheckpointFailureNumber(job.getCheckpointConfig().getTolerableCheckpointFailureNumber());
        // Sets what happens to externalized checkpoints when the job is cancelled, as chosen by
        // the job's cleanup mode.
        env.getCheckpointConfig().enableExternalizedCheckpoints(job.getCheckpointConfig().getExternalizedCheckpointCleanup());
    }


    private static void setStateBackend(Job job, StreamExecutionEnvironment env) throws IOException {

        // With no backend object the job falls back to whatever state backend the Flink cluster
        // configuration defines.
        if (job.getStateBackend() != null) {
            // The directory is checked before the switch, so it is required even for the memory
            // backend, which does not use it.
            if (StringUtils.isEmpty(job.getStateBackend().getCheckpointDir())) {
                throw new RuntimeException("需要指定后端状态保存目录，" + job.getStateBackend().getCheckpointDir());
            }

            switch (job.getStateBackend().getBackend()) {
                case memory:
                    log.info("开启MEMORY模式");
                    env.setStateBackend(new MemoryStateBackend());
                    break;
                case filesystem:
                    log.info("开启FILE模式，保存目录({})，是否异步({})", job.getStateBackend().getCheckpointDir(), job.getStateBackend().getAsynchronousSnapshots());
                    // When the async flag is null the single-argument constructor keeps
                    // FsStateBackend's own default snapshot mode.
                    if (job.getStateBackend().getAsynchronousSnapshots() == null) {
                        env.setStateBackend(new FsStateBackend(job.getStateBackend().getCheckpointDir()));
                    } else {
                        env.setStateBackend(new FsStateBackend(job.getStateBackend().getCheckpointDir(), job.getStateBackend().getAsynchronousSnapshots()));
                    }
                    break;
                case rocksdb:
                    log.info("开启ROCKSDB模式，保存目录({})，是否支持增量({})", job.getStateBackend().getCheckpointDir(), job.getStateBackend().getEnableIncremental());
                    // A null incremental flag likewise leaves RocksDBStateBackend's default
                    // checkpointing mode.
                    if (job.getStateBackend().getEnableIncremental() == null) {
                        env.setStateBackend(new RocksDBStateBackend(job.getStateBackend().getCheckpointDir()));
                    } else {
                        env.setStateBackend(new RocksDBStateBackend(job.getStateBackend().getCheckpointDir(), job.getStateBackend().getEnableIncremental()));
                    }
                    break;
                default:
                    throw new RuntimeException("不支持这种后端状态" + job.getStateBackend().getBackend());
            }
        } else {
            // 使用flink默认
            log.info("使用Flink集群配置后端状态保存！");
        }
    }

    /**
     * 重启策略
     */
    private static void setRestartStrategy(Job job, StreamExecutionEnvironment env) {

        // The strategy object itself is dereferenced immediately, so the job must always supply
        // one even when its mode is unset.
        RestartStrategy restartStrategy = job.getRestartStrategy();

        // 优先采用用户设置的配置，如果没有设置，则采用系统的默认配置
        if (null == restartStrategy.getRestartMode()) {
            log.info("Job作业使用默认重启策略。");
            return;
        }

        // Mode strings are matched exactly and case-sensitively; a value like "Fixed-Delay"
        // reaches the default branch and throws.
        switch (restartStrategy.getRestartMode()) {
            case "none":
                log.info("Job作业使用不重启策略（none）");
                env.setRestartStrategy(RestartStrategies.noRestart());// 不重启策略
                break;
            case "fixed-delay":
                log.info("Job作业使用固定延迟重启策略（fixed-delay），重启的次数({})，间隔时间({}s)",
                        restartStrategy.getRestartAttempts(), restartStrategy.getDelayBetweenAttempts());
                // E.g. attempts 3 and delay 10 allow up to three restarts, each 10 seconds after
                // the failure.
                env.setRestartStrategy(RestartStrategies.fixedDelayRestart(
                        restartStrategy.getRestartAttempts(),
                        Time.of(restartStrategy.getDelayBetweenAttempts(), TimeUnit.SECONDS)
                )); // 固定间隔
                break;
            case "failure-rate":
                log.info("Job作业使用故障率重启策略（failure-rate），一个时间段内的最大失败次数({})，衡量失败次数的是时间段({}s)，间隔时间({}s)",
                        restartStrategy.getFailureRate(),
                        restartStrategy.getFailureInterval(),
                        restartStrategy.getDelayInterval()
                );
                // E.g. rate 3, failure interval 300 and delay 10 let the job restart with a
                // 10-second delay until more than 3 failures occur within 300 seconds.
                env.setRestartStrategy(RestartStrategies.failureRateRestart(
                        restartStrategy.getFailureRate(),
                        Time.of(restartStrategy.getFailureInterval(), TimeUnit.SECONDS),
                        Time.of(restartStrategy.getDelayInterval(), TimeUnit.SECONDS)
                )); // 故障率
                break;
            case "exponential-delay":
                log.info("Job作业使用备用重启策略，Flink集群配置重启策略");
                // This mode is mapped to fallBackRestart, which defers to the restart strategy
                // configured on the cluster.
                env.setRestartStrategy(RestartStrategies.fallBackRestart()); // 集群配置重启策略
                break;
            default:
                // The message embeds the whole RestartStrategy object's string form, not just the
                // unmatched mode.
                throw new IllegalArgumentException("Unknown restart strategy " + job.getRestartStrategy() + ".");
        }
    }
}
