-- The query configurations that SqlQueryApp reads (MariaDB / MySQL), one row a query_id.
-- flink_tables: Flink SQL DDL statements separated by |||; sql_query: the query, with ${name}
-- placeholders filled from SqlQueryApp's command-line parameters.
CREATE TABLE IF NOT EXISTS flink_job_config (
    query_id VARCHAR(64) NOT NULL PRIMARY KEY,
    flink_tables TEXT NOT NULL,
    sql_query TEXT NOT NULL,
    udf_fun TEXT,
    udaf_fun TEXT,
    udtf_fun TEXT
)
