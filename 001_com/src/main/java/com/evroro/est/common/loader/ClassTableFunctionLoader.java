/*
 * Loads Flink table functions from a JSON config. The file name comes from an environment
 * variable, or is flink_table_functions.json when that variable is unset or blank.
 */
package com.evroro.est.common.loader;

import org.apache.flink.table.functions.TableFunction;

public class ClassTableFunctionLoader extends AbstractClassFunctionLoader<TableFunction> {

    private static String CUSTOM_FUNCTION_LIST_FILE;

    static {
        CUSTOM_FUNCTION_LIST_FILE = System.getenv("com.evroro.est.custom_table_function_config_file");
        if (CUSTOM_FUNCTION_LIST_FILE == null || CUSTOM_FUNCTION_LIST_FILE.trim().length() == 0) {
            CUSTOM_FUNCTION_LIST_FILE = "flink_table_functions.json";
        }
    }

    public static ClassTableFunctionLoader getInstance(String jarsStr){
        return new ClassTableFunctionLoader(jarsStr);
    }

    public ClassTableFunctionLoader(String jarsStr) {
        // Loading runs here in the constructor, after functionConfig is set.
        this.functionConfig = CUSTOM_FUNCTION_LIST_FILE;
        this.functions =  this.load(jarsStr);
    }

}
