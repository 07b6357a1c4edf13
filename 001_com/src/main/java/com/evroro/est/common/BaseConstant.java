/*
 * Holds shared string constants as public static final fields. The class has no state and no
 * methods, so callers read each value directly by its name.
 */
package com.evroro.est.common;

/**
 * @ClassName BaseConstant
 * @Description: 常量
 **/
public class BaseConstant {
    public static final String JOB_NAME = "jobName";

    public static final String PARAMETER_TOOL_STREAMING_MODE = "streamingMode";

    public static final String RESULT_HIT = "hit";

    public static final String FLINK_VIEW_PREFIX = "node";

    public static final String FLINK_DEFAULT_CATALOG = "default_catalog";

    public static final String FLINK_DEFAULT_DATABASE = "default_database";

    public static final String FLINK_FUNCTION_NAME_REPLACE = "Function";

    public static final String FIELD_TYPE_HIT_SUFFIX = "_hit";
}
