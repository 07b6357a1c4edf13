/*
 * Serializable holder for two strings, the pipeline jars and the classpaths. Each has a plain
 * getter and setter and stays null until it is set.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

public class Configuration implements Serializable {
    private String pipelineJars;
    private String pipelineClasspaths;

    public String getPipelineJars() {
        return pipelineJars;
    }

    public String getPipelineClasspaths() {
        return pipelineClasspaths;
    }

    public void setPipelineJars(String pipelineJars) {
        this.pipelineJars = pipelineJars;
    }

    public void setPipelineClasspaths(String pipelineClasspaths) {
        this.pipelineClasspaths = pipelineClasspaths;
    }
}
