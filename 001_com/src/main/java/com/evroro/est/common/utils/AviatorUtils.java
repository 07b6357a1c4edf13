/*
 * Wraps the shared Aviator evaluator. It compiles and runs scripts, evaluates boolean condition
 * scripts, and converts raw event values into each field's configured Java type before a script
 * sees them. executeScript matches scripts, parameter-name lists and compiled expressions by
 * index, normalizes each parameter through normalizeValue, and merges every script's map result
 * into one map. compute instead fills an expression's own variables from a data map and turns
 * floating values into BigDecimal. The conversion helpers catch their own exceptions and fall back
 * to a default for their type.
 */
package com.evroro.est.common.utils;

import com.evroro.est.common.aviator.functions.LogFunction;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Expression;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AviatorUtils {

    private static final Logger LOG = LoggerFactory.getLogger(AviatorUtils.class);

    static {
        // Scripts run through this class may call log(level, msg).
        AviatorEvaluator.getInstance().addFunction(new LogFunction());
    }

    public static Expression[] compileScript(String[] scripts, boolean cached) {

        // Slots stay aligned by index with scripts; a script that fails with IOException leaves
        // its slot null.
        Expression[] expressions = new Expression[scripts.length];

        for (int index = 0; index < scripts.length; index++) {

            String script = scripts[index];

            try {
                expressions[index] = AviatorEvaluator.getInstance().compileScript(script, cached);
                LOG.info("Aviator脚本【{}】编译完成。", expressions[index].getSourceFile());
            } catch (IOException e) {
                LOG.error("Aviator脚本编译失败，索引【{}】！", index, e);
            }
        }

        return expressions;
    }

    /**
     * Preconditions: scriptParams and expressions share indexes with scripts, every parameter name
     * has an entry in fieldsType, and each expression returns a HashMap; later scripts overwrite
     * keys that earlier ones set.
     */
    public static Map<String, Object> executeScript(String []scripts,List<String[]> scriptParams,Expression []expressions,
                                   Map<String, Class> fieldsType,Map<String, String> fieldsFormat,Map<String, Object> eventMap){

        Map<String, Object> resultMap = new HashMap<>();

        for(int index=0;index<scripts.length;index++){

            String [] params = scriptParams.get(index);

            // newEnv takes alternating names and values: params ["a","b"] become ["a", value of a,
            // "b", value of b].
            Object[] paramValues = new Object[params.length * 2];

            for(int pos=0;pos< params.length ;pos++){

                Object value = eventMap.get(params[pos]);

                // A field missing from the event is null, and every conversion returns null
                // unchanged; a missing format counts as no format.
                Object obj = normalizeValue(value,fieldsType.get(params[pos]),fieldsFormat.get(params[pos]));

                paramValues[pos * 2] = params[pos];
                paramValues[pos * 2 + 1] = obj;

            }

            Expression exp = expressions[index];

            Object result = exp.execute(exp.newEnv(paramValues));

            resultMap.putAll((HashMap<String, Object>) result);

        }

        return resultMap;

    }

    private static Object normalizeValue(Object value, Class clazz, String format){
        // clazz must not be null, since its name selects the conversion.
        return normalizeValue(value,clazz.getName(),format);
    }

    public static Object normalizeValue(Object value, String clazzName, String format){

        Object result = value;

        // Matching uses the fully qualified class name; any other type, for example
        // java.lang.Float, passes through unconverted.
        switch (clazzName) {

            case "java.lang.String":{
                result = normalString(value,format);
                break;
            }
            case "java.lang.Integer":{
                result = normalInteger(value);
                break;
            }
            case "java.lang.Double":{
                result = normalDouble(value);
                break;
            }
            case "java.lang.Long":{
                result = normalLong(value);
                break;
            }
            case "java.math.BigDecimal":{
                result = normalBigDecimal(value,format);
                break;
            }
            case "java.lang.Boolean":{
                result = normalBoolean(value);
                break;
            }
            default:{
                break;
            }
        }

        return result;
    }

    /**
     * With a format the value goes through String.format, so "%05d" and 42 give "00042"; a format
     * that does not fit the value gives "".
     */
    private static Object normalString(Object value, String format) {
        try {
            if (value == null) {
                return null;
            } else {
                if (format == null || format.equals("")) {
                    return value.toString();
                } else {
                    return String.format(format, value);
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Text is parsed as a whole long, so "12" gives 12, while "1.5" throws and yields 0.
     */
    private static Object normalLong(Object value) {

        try {
            if (value == null) {
                return null;
            } else if (value instanceof Long) {
                return value;
            } else if (value instanceof Number) {
                return ((Number) value).longValue();
            } else {
                return Long.valueOf(value.toString());
            }
        } catch (Exception e) {
            return 0L;
        }

    }

    /**
     * Text goes through Double first, so decimals truncate and "3.9" gives 3; Booleans map to 1 or
     * 0; anything that cannot be parsed gives 0.
     */
    private static Object normalInteger(Object value) {

        try {
            if (value == null) {
                return null;
            } else if (value instanceof Integer) {
                return value;
            } else if (value instanceof Number) {
                return ((Number) value).intValue();
            } else if (value instanceof String) {
                Double d = Double.valueOf(value.toString());
                return d.intValue();
            } else if (value instanceof Boolean) {
                return Boolean.TRUE.equals(value) ? 1 : 0;
            } else {
                return Integer.valueOf(value.toString());
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null and blank values return unchanged. Other text is parsed only if it is an optional minus
     * sign followed by digits and dots, so "1e5" gives 0.0; "1.2.3" passes the pattern but fails
     * to parse and also gives 0.0.
     */
    private static Object normalDouble(Object value) {
        try {
            if (value == null || value.toString().trim().length() == 0) {
                return value;
            } else if (value instanceof Double) {
                return value;
            } else if (value instanceof Number) {
                return ((Number) value).doubleValue();
            } else if (value.toString().matches("[-]?[\\d.]+")) {
                return Double.parseDouble(value.toString());
            }
            return 0.0;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Null or blank values return unchanged. An unformatted Number is converted through its
     * decimal string, so Double 0.1 becomes exactly 0.1. Otherwise the text is parsed with the
     * given pattern, using '.' for decimals and ',' for grouping ("1,234.5" gives 1234.5), or with
     * the default-locale number format when there is no pattern. Both parsing routes pass through
     * double. Any failure gives BigDecimal.ZERO.
     */
    private static Object normalBigDecimal(Object value, String format) {
        try {
            if (value == null || StringUtils.isEmpty(value.toString().trim())) {
                return value;
            } else if (format == null && value instanceof Number) {
                return new BigDecimal(String.valueOf(value));
            } else {
                if (format != null) {
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                    dfs.setDecimalSeparator('.');
                    dfs.setGroupingSeparator(',');
                    dfs.setMonetaryDecimalSeparator('.');
                    DecimalFormat decimalFormat = new DecimalFormat(format, dfs);
                    return BigDecimal.valueOf(decimalFormat.parse(value.toString()).doubleValue());
                } else {
                    return BigDecimal.valueOf(DecimalFormat.getNumberInstance().parse(value.toString()).doubleValue());
                }
            }
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Numbers are truncated to int before the test, so 0.5 gives false and 2 gives true; text
     * gives true only for "true" in any letter case.
     */
    private static Object normalBoolean(Object value) {
        try {
            if (value == null) {
                return null;
            } else if (value instanceof Boolean) {
                return value;
            } else if (value instanceof Number) {
                return ((Number) value).intValue() > 0;
            } else {
                return Boolean.valueOf(value.toString());
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析表达式，BigDecimal、Double、Float类型的参数值按BigDecimal传入
     *
     * @param expression 规则引擎
     * @param data       事件数据
     * @return
     */
    public static Object compute(Expression expression, Map<String, Object> data) {
        if (expression == null) {
            return null;
        }
        // Only the variables the expression itself references are copied from data. "nil" is
        // skipped, and a name missing from data is logged and left unset rather than bound to
        // null.
        List<String> dataName = expression.getVariableNames();
        Map<String, Object> params = new HashMap<>(dataName.size());
        if (CollectionUtils.isNotEmpty(dataName)) {
            for (String s : dataName) {
                if (!s.equals("nil")) {
                    if (!data.containsKey(s)) {
                        LOG.warn("compute aviator param【{}】 can not find", s);
                        continue;
                    }
                    // The class test is exact, and the value passes through its string form, so
                    // Double 0.1 becomes BigDecimal 0.1 rather than the binary expansion of the
                    // double; null values are passed on as null.
                    boolean decimal = !Objects.isNull(data.get(s)) && (data.get(s).getClass() == BigDecimal.class || data.get(s).getClass() == Double.class || data.get(s).getClass() == Float.class);
                    if (decimal) {
                        params.put(s, new BigDecimal(String.valueOf(data.get(s))));
                    } else {
                        params.put(s, data.get(s));
                    }
                }
            }
        } else {
            LOG.warn("compute aviator no param");
        }


        if (LOG.isDebugEnabled()) {
            LOG.debug("aviator params: {}", params);
        }
        Object result = expression.execute(params);
        if (LOG.isDebugEnabled()) {
            LOG.debug("aviator params: {}, result: {}", params, result);
        }
        return result;
    }

    /**
     * Declared as Object, yet every return is a Boolean.
     */
    public static Object executeConditionField(String script, Map<String ,Object> params){

        // With caching on, repeated calls with the same script text reuse one compiled expression.
        Expression compile = AviatorEvaluator.getInstance().compile(script,true);
        Object execute = compile.execute(params);
        LOG.info("Aviator脚本【{}】参数：{},执行结果：{}",script,JsonUtils.toJsonString(params),execute);
        LOG.info(execute == null ? "null" : execute.getClass().getName());
        // Any non-Boolean result, nil included, is logged as an error and yields false.
        if(execute instanceof Boolean){
            return Boolean.valueOf(execute.toString());
        }else{
            LOG.error("expression is error,expression:{}",script);
            return false;
        }
    }

    /**
     * 规则条件表达式计算
     */
    public static boolean executeRuleCondition(String script, Map<String ,Object> params){

        // Compiles with the cache and checks for a Boolean the same way as executeConditionField,
        // but returns a primitive boolean.
        Expression compile = AviatorEvaluator.getInstance().compile(script,true);
        Object execute = compile.execute(params);
        LOG.info("Aviator脚本【{}】参数：{},执行结果：{}",script,JsonUtils.toJsonString(params),execute);
        // A non-Boolean result, nil included, counts as a failed condition and yields false.
        if(execute instanceof Boolean){
            return Boolean.valueOf(execute.toString());
        }else{
            LOG.error("expression is error,expression:{}",script);
            return false;
        }
    }

    public static void main(String[] args) {
        String ruleCondition="position_0 == 1 && position_1 == 2";
    }
}
