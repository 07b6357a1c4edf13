/*
 * Loads Flink table aggregate functions from a JSON config. The file name comes from an
 * environment variable, or is flink_table_agg_functions.json when that variable is unset or blank.
 */
package com.evroro.est.common.loader;

import org.apache.flink.table.functions.TableAggregateFunction;

public class ClassTableAggregateFunctionLoader extends AbstractClassFunctionLoader<TableAggregateFunction> {

    private static String CUSTOM_FUNCTION_LIST_FILE;

    static {
        CUSTOM_FUNCTION_LIST_FILE = System.getenv("com.evroro.est.custom_table_agg_function_config_file");
        if (CUSTOM_FUNCTION_LIST_FILE == null || CUSTOM_FUNCTION_LIST_FILE.trim().length() == 0) {
            CUSTOM_FUNCTION_LIST_FILE = "flink_table_agg_functions.json";
        }
    }

    public static ClassTableAggregateFunctionLoader getInstance(String jarsStr){
        // Each call builds a new loader, so every configured class is compiled and loaded again.
        return new ClassTableAggregateFunctionLoader(jarsStr);
    }

    public ClassTableAggregateFunctionLoader(String jarsStr) {
        this.functionConfig = CUSTOM_FUNCTION_LIST_FILE;
        this.functions =  this.load(jarsStr);
    }

}
