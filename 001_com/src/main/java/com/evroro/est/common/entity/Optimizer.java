/*
 * Serializable bean for planner tuning options. It holds an aggregation phase strategy as text, a
 * join broadcast threshold, and a distinct-aggregate split switch with its bucket count. It also
 * holds switches for sub-plan reuse, source reuse, source predicate pushdown and join reordering.
 * Each field has a plain getter and setter and no initializer, so any option left unset reads as
 * null.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

/**
 * @ClassName Optimizer
 * @Description: 执行优化器
 **/
public class Optimizer implements Serializable {

    /**
     * Kept as free text with no check, so any string the caller sets is stored unchanged.
     */
    private String aggPhaseStrategy;
    /**
     * A Long, so it can hold a threshold beyond the int range.
     */
    private Long joinBroadcastThreshold;
    private Boolean distinctAggSplitEnabled;
    /**
     * Stored apart from distinctAggSplitEnabled. Setting a bucket count does not turn the split
     * on, and each value is read on its own.
     */
    private Integer distinctAggSplitBucketNum;
    private Boolean reuseSubPlanEnabled;
    private Boolean reuseSourceEnabled;
    private Boolean sourcePredicatePushdownEnabled;
    private Boolean joinReorderEnabled;

    public String getAggPhaseStrategy() {
        return aggPhaseStrategy;
    }

    public Long getJoinBroadcastThreshold() {
        return joinBroadcastThreshold;
    }

    public Boolean getDistinctAggSplitEnabled() {
        return distinctAggSplitEnabled;
    }

    public Integer getDistinctAggSplitBucketNum() {
        return distinctAggSplitBucketNum;
    }

    public Boolean getReuseSubPlanEnabled() {
        return reuseSubPlanEnabled;
    }

    public Boolean getReuseSourceEnabled() {
        return reuseSourceEnabled;
    }

    public Boolean getSourcePredicatePushdownEnabled() {
        return sourcePredicatePushdownEnabled;
    }

    public Boolean getJoinReorderEnabled() {
        return joinReorderEnabled;
    }


    public void setAggPhaseStrategy(String aggPhaseStrategy) {
        this.aggPhaseStrategy = aggPhaseStrategy;
    }

    public void setJoinBroadcastThreshold(Long joinBroadcastThreshold) {
        this.joinBroadcastThreshold = joinBroadcastThreshold;
    }

    public void setDistinctAggSplitEnabled(Boolean distinctAggSplitEnabled) {
        this.distinctAggSplitEnabled = distinctAggSplitEnabled;
    }

    public void setDistinctAggSplitBucketNum(Integer distinctAggSplitBucketNum) {
        this.distinctAggSplitBucketNum = distinctAggSplitBucketNum;
    }

    public void setReuseSubPlanEnabled(Boolean reuseSubPlanEnabled) {
        this.reuseSubPlanEnabled = reuseSubPlanEnabled;
    }

    public void setReuseSourceEnabled(Boolean reuseSourceEnabled) {
        this.reuseSourceEnabled = reuseSourceEnabled;
    }

    public void setSourcePredicatePushdownEnabled(Boolean sourcePredicatePushdownEnabled) {
        this.sourcePredicatePushdownEnabled = sourcePredicatePushdownEnabled;
    }

    public void setJoinReorderEnabled(Boolean joinReorderEnabled) {
        this.joinReorderEnabled = joinReorderEnabled;
    }
}
