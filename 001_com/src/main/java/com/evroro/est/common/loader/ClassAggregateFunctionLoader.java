/*
 * Loads Flink aggregate functions from a JSON config. The file name comes from an environment
 * variable, or is flink_agg_functions.json when that variable is unset or blank.
 */
package com.evroro.est.common.loader;

import org.apache.flink.table.functions.AggregateFunction;

public class ClassAggregateFunctionLoader extends AbstractClassFunctionLoader<AggregateFunction> {

    private static String CUSTOM_FUNCTION_LIST_FILE;

    static {
        CUSTOM_FUNCTION_LIST_FILE = System.getenv("com.evroro.est.custom_agg_function_config_file");
        if (CUSTOM_FUNCTION_LIST_FILE == null || CUSTOM_FUNCTION_LIST_FILE.trim().length() == 0) {
            CUSTOM_FUNCTION_LIST_FILE = "flink_agg_functions.json";
        }
    }

    public static ClassAggregateFunctionLoader getInstance(String jarsStr){
        // Each call builds a new loader, so the configured classes are compiled and loaded again.
        return new ClassAggregateFunctionLoader(jarsStr);
    }

    public ClassAggregateFunctionLoader(String jarsStr) {
        this.functionConfig = CUSTOM_FUNCTION_LIST_FILE;
        this.functions =  this.load(jarsStr);
    }

}
