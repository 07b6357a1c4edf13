package com.norbemex.est.query;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * One row of flink_job_config, as SqlQueryApp reads it.
 */
@Getter
@Setter
@Builder
public class FlinkJobConfig {
    private String flinkTables;
    private String sqlQuery;
    private String udfFun;
    private String udafFun;
    private String udtfFun;
}
