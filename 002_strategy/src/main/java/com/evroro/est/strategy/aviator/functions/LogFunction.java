/*
 * Aviator function named "log" that reads a level and a message as strings from the script
 * environment. It writes the message through one shared SLF4J logger and returns a newline string
 * to the calling script.
 */
package com.evroro.est.strategy.aviator.functions;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorObject;
import com.googlecode.aviator.runtime.type.AviatorString;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFunction extends AbstractFunction {

    private static final Logger LOG = LoggerFactory.getLogger("AviatorLog: ");

    @Override
    public String getName() {
        return "log";
    }

    @Override
    public AviatorObject call(Map<String, Object> env,
                              AviatorObject level, AviatorObject text) {
        String levelStr = FunctionUtils.getStringValue(level, env);
        String textStr = FunctionUtils.getStringValue(text, env);
        // Only "info", "warn" and "error" get their own level. "debug" and any other text fall
        // through to debug, so a misspelled level is logged quietly at debug.
        switch(levelStr){
            case "info" : {
                LOG.info(textStr);
                break;
            }
            case "warn" : {
                LOG.warn(textStr);
                break;
            }
            case "error" : {
                LOG.error(textStr);
                break;
            }
            case "debug" :
            default : {
                LOG.debug(textStr);
            }
        }

        return new AviatorString("\n");
    }

}
