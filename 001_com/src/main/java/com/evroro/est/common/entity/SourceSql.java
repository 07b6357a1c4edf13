/*
 * Serializable pair of a SQL string and a temporary view name. Each has a plain getter and setter
 * and stays null until set.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

public class SourceSql implements Serializable {
    private String sql;
    private String temporaryView;

    public String getSql() {
        return sql;
    }

    public String getTemporaryView() {
        return temporaryView;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setTemporaryView(String temporaryView) {
        this.temporaryView = temporaryView;
    }
}
