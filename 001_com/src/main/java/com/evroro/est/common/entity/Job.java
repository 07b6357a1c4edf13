/*
 * Gathers one job's settings into a serializable bean. It nests this package's state backend,
 * restart strategy, configuration, window and queryable-state types, next to Flink's ParameterTool
 * and CheckpointConfig. Each field has a plain getter and setter with no checks and no copying, so
 * a reader gets exactly what was last set. Every field reads null until set, except local, which
 * starts true.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;
import java.util.Map;

import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.environment.CheckpointConfig;

/**
 * @ClassName Job
 * @Description: 工作基础配置
 **/
public class Job implements Serializable {

    /**
     * 作业参数
     */
    private ParameterTool parameters;
    /**
     * 版本号
     */
    private String version;
    /**
     * 作业名称
     */
    private String jobName;
    /**
     * 是否为流模式
     */
    private Boolean streamingMode;
    /**
     * 流任务并发数
     */
    private Integer parallelism;
    /**
     * 空闲状态保留时间
     */
    private Long idleStateRetention;
    /**
     * 状态检查点配置
     */
    private CheckpointConfig checkpointConfig;
    /**
     * 状态后端
     */
    private StateBackend stateBackend;
    /**
     * 重启策略
     */
    private RestartStrategy restartStrategy ;
    /**
     * 任务配置
     */
    private Configuration configuration;
    /**
     * 插入sql
     */
    private String[] insertSql ;
    /**
     * 导入sql
     */
    private Window window ;
    /**
     * 是否开启queryable state功能：默认不开启
     */
    private QueryableState queryableState ;

    /**
     * Unlike the other fields, this starts as true, so getLocal returns true until setLocal is
     * called.
     */
    private Boolean local = true ;

    /**
     * Has no default. The setter keeps the caller's map itself, so later changes to that map show
     * through getFunctionsNamed.
     */
    private Map<String,String> functionsNamed ;

    public ParameterTool getParameters() {
        return parameters;
    }

    public String getVersion() {
        return version;
    }

    public String getJobName() {
        return jobName;
    }

    public Boolean getStreamingMode() {
        return streamingMode;
    }

    public Integer getParallelism() {
        return parallelism;
    }

    public Long getIdleStateRetention() {
        return idleStateRetention;
    }

    /**
     * Returns Flink's CheckpointConfig type, imported from the streaming environment package.
     */
    public CheckpointConfig getCheckpointConfig() {
        return checkpointConfig;
    }

    /**
     * StateBackend resolves to the class in this package, and so do Configuration,
     * RestartStrategy, Window and QueryableState. Only ParameterTool and CheckpointConfig come
     * from Flink.
     */
    public StateBackend getStateBackend() {
        return stateBackend;
    }

    public RestartStrategy getRestartStrategy() {
        return restartStrategy;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the stored array itself, so changing its elements changes the job's statements.
     */
    public String[] getInsertSql() {
        return insertSql;
    }

    public Window getWindow() {
        return window;
    }

    public QueryableState getQueryableState() {
        return queryableState;
    }


    /**
     * The value is boxed, so unboxing it to boolean throws NullPointerException after
     * setLocal(null).
     */
    public Boolean getLocal() {
        return local;
    }

    public Map<String, String> getFunctionsNamed() {
        return functionsNamed;
    }

    public void setParameters(ParameterTool parameters) {
        this.parameters = parameters;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setStreamingMode(Boolean streamingMode) {
        this.streamingMode = streamingMode;
    }

    public void setParallelism(Integer parallelism) {
        this.parallelism = parallelism;
    }

    public void setIdleStateRetention(Long idleStateRetention) {
        this.idleStateRetention = idleStateRetention;
    }

    public void setCheckpointConfig(CheckpointConfig checkpointConfig) {
        this.checkpointConfig = checkpointConfig;
    }

    public void setStateBackend(StateBackend stateBackend) {
        this.stateBackend = stateBackend;
    }

    public void setRestartStrategy(RestartStrategy restartStrategy) {
        this.restartStrategy = restartStrategy;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setInsertSql(String[] insertSql) {
        this.insertSql = insertSql;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setQueryableState(QueryableState queryableState) {
        this.queryableState = queryableState;
    }


    public void setLocal(Boolean local) {
        this.local = local;
    }

    public void setFunctionsNamed(Map<String, String> functionsNamed) {
        this.functionsNamed = functionsNamed;
    }
}
