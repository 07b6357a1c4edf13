/*
 * Loads Flink scalar functions from a JSON config. The file name comes from an environment
 * variable, or is flink_scalar_functions.json when that variable is unset or blank.
 */
package com.evroro.est.common.loader;

import org.apache.flink.table.functions.ScalarFunction;

public class ClassScalarFunctionLoader extends AbstractClassFunctionLoader<ScalarFunction> {

    private static String CUSTOM_FUNCTION_LIST_FILE;

    static {
        CUSTOM_FUNCTION_LIST_FILE = System.getenv("com.evroro.est.custom_scalar_function_config_file");
        if (CUSTOM_FUNCTION_LIST_FILE == null || CUSTOM_FUNCTION_LIST_FILE.trim().length() == 0) {
            CUSTOM_FUNCTION_LIST_FILE = "flink_scalar_functions.json";
        }
    }

    public static ClassScalarFunctionLoader getInstance(String jarsStr){
        return new ClassScalarFunctionLoader(jarsStr);
    }

    public ClassScalarFunctionLoader(String jarsStr) {
        // functionConfig is assigned first because load reads it to locate the file.
        this.functionConfig = CUSTOM_FUNCTION_LIST_FILE;
        this.functions =  this.load(jarsStr);
    }

}
