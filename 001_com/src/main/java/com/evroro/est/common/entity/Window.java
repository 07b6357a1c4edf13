/*
 * Serializable bean that groups query settings. It holds source SQL entries, select statements,
 * sink strings, and the early-fire and late-fire emit options. The getters and setters pass the
 * arrays through without copying, so the holder and the caller share the same array.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

public class Window implements Serializable {
    /**
     * Each element is a SourceSql that pairs one SQL string with its temporary view name. The
     * array is null until setSourceSql is called.
     */
    private SourceSql[] sourceSql;
    private String[] selectSql;
    private String[] sink;
    /**
     * Both enable flags start false, so their getters return false rather than null until set. The
     * two delay strings start null.
     */
    private Boolean tableExecEmitEarlyFireEnabled = false;
    /**
     * The delay is kept as text and never parsed here. It is stored even while the early-fire flag
     * is false.
     */
    private String tableExecEmitEarlyFireDelay;
    private Boolean tableExecEmitLateFireEnabled = false;
    private String tableExecEmitLateFireDelay;


    public SourceSql[] getSourceSql() {
        return sourceSql;
    }

    public String[] getSelectSql() {
        return selectSql;
    }

    public String[] getSink() {
        return sink;
    }

    public Boolean getTableExecEmitEarlyFireEnabled() {
        return tableExecEmitEarlyFireEnabled;
    }

    public String getTableExecEmitEarlyFireDelay() {
        return tableExecEmitEarlyFireDelay;
    }

    public Boolean getTableExecEmitLateFireEnabled() {
        return tableExecEmitLateFireEnabled;
    }

    public String getTableExecEmitLateFireDelay() {
        return tableExecEmitLateFireDelay;
    }

    public void setSourceSql(SourceSql[] sourceSql) {
        this.sourceSql = sourceSql;
    }

    public void setSelectSql(String[] selectSql) {
        this.selectSql = selectSql;
    }

    public void setSink(String[] sink) {
        this.sink = sink;
    }

    public void setTableExecEmitEarlyFireEnabled(Boolean tableExecEmitEarlyFireEnabled) {
        this.tableExecEmitEarlyFireEnabled = tableExecEmitEarlyFireEnabled;
    }

    public void setTableExecEmitEarlyFireDelay(String tableExecEmitEarlyFireDelay) {
        this.tableExecEmitEarlyFireDelay = tableExecEmitEarlyFireDelay;
    }

    public void setTableExecEmitLateFireEnabled(Boolean tableExecEmitLateFireEnabled) {
        this.tableExecEmitLateFireEnabled = tableExecEmitLateFireEnabled;
    }

    public void setTableExecEmitLateFireDelay(String tableExecEmitLateFireDelay) {
        this.tableExecEmitLateFireDelay = tableExecEmitLateFireDelay;
    }

}
