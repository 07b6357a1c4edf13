/*
 * Serializable bean for execution settings: a mini-batch on/off flag, the allowed latency, the
 * batch size and a default parallelism.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

public class ExecutionConfig implements Serializable {
    /**
     * Every field is a wrapper type with no initializer, so a getter returns null until its setter
     * runs. Code that unboxes these values must handle that null.
     */
    private Boolean miniBatchEnabled;
    private Long miniBatchAllowLatency;
    private Long miniBatchSize;
    private Integer defaultParallelism;


    public Boolean getMiniBatchEnabled() {
        return miniBatchEnabled;
    }

    public Long getMiniBatchAllowLatency() {
        return miniBatchAllowLatency;
    }

    public Long getMiniBatchSize() {
        return miniBatchSize;
    }

    public Integer getDefaultParallelism() {
        return defaultParallelism;
    }

    public void setMiniBatchEnabled(Boolean miniBatchEnabled) {
        this.miniBatchEnabled = miniBatchEnabled;
    }

    public void setMiniBatchAllowLatency(Long miniBatchAllowLatency) {
        this.miniBatchAllowLatency = miniBatchAllowLatency;
    }

    public void setMiniBatchSize(Long miniBatchSize) {
        this.miniBatchSize = miniBatchSize;
    }

    public void setDefaultParallelism(Integer defaultParallelism) {
        this.defaultParallelism = defaultParallelism;
    }
}
