/*
 * Serializable bean for restart settings: a mode string, an attempt count, two delays, a failure
 * rate and a failure interval. Each field has a plain getter and setter and no initializer, so
 * unset values read as null. Nothing here checks that the numbers fit the chosen mode.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

public class RestartStrategy implements Serializable {

    /**
     * Free text, not an enum, so any mode string is stored without error.
     */
    private String restartMode;
    private Integer restartAttempts;
    /**
     * delayBetweenAttempts and delayInterval are two separate fields, and setting one leaves the
     * other unchanged.
     */
    private Long delayBetweenAttempts;
    private Integer failureRate;
    private Long failureInterval;
    private Long delayInterval;

    public String getRestartMode() {
        return restartMode;
    }

    public Integer getRestartAttempts() {
        return restartAttempts;
    }

    public Long getDelayBetweenAttempts() {
        return delayBetweenAttempts;
    }

    public Integer getFailureRate() {
        return failureRate;
    }

    public Long getFailureInterval() {
        return failureInterval;
    }

    public Long getDelayInterval() {
        return delayInterval;
    }


    public void setRestartMode(String restartMode) {
        this.restartMode = restartMode;
    }

    public void setRestartAttempts(Integer restartAttempts) {
        this.restartAttempts = restartAttempts;
    }

    public void setDelayBetweenAttempts(Long delayBetweenAttempts) {
        this.delayBetweenAttempts = delayBetweenAttempts;
    }

    public void setFailureRate(Integer failureRate) {
        this.failureRate = failureRate;
    }

    public void setFailureInterval(Long failureInterval) {
        this.failureInterval = failureInterval;
    }

    public void setDelayInterval(Long delayInterval) {
        this.delayInterval = delayInterval;
    }
}
