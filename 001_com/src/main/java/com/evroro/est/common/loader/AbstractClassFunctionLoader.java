/*
 * Reads a JSON list of name and source pairs from a resource file, compiles each source at runtime
 * against the given jar list, instantiates it and collects the instances in a map. Subclasses must
 * set functionConfig before calling load, because load reads it to find the file. They then store
 * the returned map in functions, which the getters expose. A class that fails is logged and
 * skipped; any other failure stops loading and returns what was gathered up to that point.
 */
package com.evroro.est.common.loader;

import com.evroro.est.common.constant.JavaSourceConstant;
import com.evroro.est.common.utils.JavaCompilerUtils;
import com.evroro.est.common.utils.JsonUtils;
import com.evroro.est.common.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractClassFunctionLoader<M> {

    private static final Logger log = LoggerFactory.getLogger(AbstractClassFunctionLoader.class);

    /**
     * Name of the resource file that load reads; it is requested with a leading slash.
     */
    protected String   functionConfig;

    /**
     * Counts the instances that loadClass has created in this loader; it is read only for the
     * summary log in load.
     */
    protected int totalFunctions = 0;

    protected Map<String, M> functions;

    protected Map<String, M> load(String jarsStr) {
        Map<String, M> ret = new HashMap<>();

        try {
            String functionContent = ResourceUtils.getFile(getClass(),"/" + functionConfig);

            if(StringUtils.isNotEmpty(functionContent)){
                List<Map<String, String>> functionList = JsonUtils.parseObject(functionContent,List.class);

                functionList.forEach(item ->{

                    String functionFullName = item.get(JavaSourceConstant.CONFIG_NAME_KEY);
                    String classContent = item.get(JavaSourceConstant.CONFIG_VALUE_KEY);

                    M func = loadClass(functionFullName,classContent,jarsStr);
                    // a function that failed to load is skipped
                    if (func != null) {
                        // The key is the instance's toString(), not the configured class name, so
                        // toString decides the lookup name; two instances with the same string
                        // leave only the later one in the map.
                        ret.put(func.toString(), func);
                    }

                });
            }else{
                log.info("No function to load!");
            }

        } catch (Throwable e) {
            log.error("Load flink custom functions config from " + functionConfig + " failed.", e);

        }finally {
            if(totalFunctions > 0) {
                log.info("Total " + totalFunctions + " custom functions loaded.");
            }
        }
        return ret;
    }

    protected M loadClass(String className, String content,String jarsStr) {
        log.info("Loading custom flink function class: '" + className + "'. \n" + jarsStr);

        try {
            // Failures while compiling, loading or calling the no-argument newInstance are all
            // caught below and become a null return, which load then skips.
            Class<M> clazz = (Class<M>) JavaCompilerUtils.loadClassByCompiler(className, content,jarsStr);
            M func = clazz.newInstance();

            totalFunctions++;

            return func;

        } catch (Throwable e) {
            log.error("Load custom flink function class: {} failed!", className, e);
        }

        return null;
    }

    /**
     * Get function by given name if not found
     *
     * @param name
     */
    public M onFunctionNotFound(String name) {
        // Plain map lookup, so an unknown name returns null.
        return functions.get(name);
    }

    /**
     * Return function key & UDX instance map
     *
     * @return
     */
    public Map<String, M> getFunctions() {
        return functions;
    }
}
