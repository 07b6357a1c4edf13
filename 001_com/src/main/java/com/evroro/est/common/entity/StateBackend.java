/*
 * Serializable bean for state backend settings: the Backend kind, the incremental and asynchronous
 * snapshot flags, and a checkpoint directory path. Each field has a plain getter and setter and no
 * default, so any unset value reads as null.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

/**
 * @ClassName StateBackend
 * @Description: 状态后端配置
 **/
public class StateBackend implements Serializable {

    /**
     * Holds one of the three Backend constants, or null when unset. The directory and the flags
     * are kept whichever backend is chosen.
     */
    private Backend backend;

    private Boolean enableIncremental;
    /**
     *
     * 异步快照是否打开
     */
    private Boolean asynchronousSnapshots;
    /**
     * 检查点目录
     */
    private String checkpointDir;


    public Backend getBackend() {
        return backend;
    }

    public Boolean getEnableIncremental() {
        return enableIncremental;
    }

    public Boolean getAsynchronousSnapshots() {
        return asynchronousSnapshots;
    }

    public String getCheckpointDir() {
        return checkpointDir;
    }

    public void setBackend(Backend backend) {
        this.backend = backend;
    }

    public void setEnableIncremental(Boolean enableIncremental) {
        this.enableIncremental = enableIncremental;
    }

    public void setAsynchronousSnapshots(Boolean asynchronousSnapshots) {
        this.asynchronousSnapshots = asynchronousSnapshots;
    }

    public void setCheckpointDir(String checkpointDir) {
        this.checkpointDir = checkpointDir;
    }
}
