/*
 * Provides a two-argument Aviator script function that writes a message through SLF4J at a chosen
 * level. Each call reads both arguments as strings from the script environment, then picks the log
 * method by the exact level text.
 */
package com.evroro.est.common.aviator.functions;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorObject;
import com.googlecode.aviator.runtime.type.AviatorString;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aviator 函数 log(level, msg)：按级别写日志，未知级别按 debug 处理
 **/
public class LogFunction extends AbstractFunction {

    /**
     * This one logger has a fixed text name rather than a class name, and every instance and call
     * shares it.
     */
    private static final Logger LOG = LoggerFactory.getLogger("AviatorLog: ");


    @Override
    public String getName() {
        return "log";
    }

    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject arg1, AviatorObject arg2) {
        String level = FunctionUtils.getStringValue(arg1, env);
        String msg = FunctionUtils.getStringValue(arg2, env);

        // Matching is case-sensitive, so "INFO" or "Warn" goes to the default branch and logs at
        // debug.
        switch (level) {
            case "info":
                LOG.info(msg);
                break;

            case "warn":
                LOG.warn(msg);
                break;

            case "error":
                LOG.error(msg);
                break;

            case "debug":
            default:
                LOG.debug(msg);
                break;

        }

        // The script gets a string holding one newline, whatever the level and message were.
        return new AviatorString("\n");
    }
}
