/*
 * Exercises AviatorUtils: normalising values to a named Java type, running several compiled
 * scripts over one event and merging their result maps, binding variables for a compiled
 * expression, and reading script results as conditions.
 */
package com.evroro.est.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.googlecode.aviator.AviatorEvaluator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AviatorUtilsTest {

    @Test
    public void normalizeValueConvertsToEachTypeAndFallsBackOnBadInput() {
        // With a format, 5 and "%05d" give "00005", while "x" cannot be formatted by "%d" and
        // falls back to "".
        assertEquals("5", AviatorUtils.normalizeValue(5, "java.lang.String", null));
        assertEquals("00005", AviatorUtils.normalizeValue(5, "java.lang.String", "%05d"));
        assertEquals("", AviatorUtils.normalizeValue("x", "java.lang.String", "%d"));
        // Numbers are cut toward zero, not rounded: "3.7" gives 3 and 3.9 as Long gives 3; true
        // counts as 1, and unreadable text gives that type's zero.
        assertEquals(3, AviatorUtils.normalizeValue("3.7", "java.lang.Integer", null));
        assertEquals(1, AviatorUtils.normalizeValue(true, "java.lang.Integer", null));
        assertEquals(0, AviatorUtils.normalizeValue("x", "java.lang.Integer", null));
        assertEquals(2.5, AviatorUtils.normalizeValue("2.5", "java.lang.Double", null));
        assertEquals(3.0, AviatorUtils.normalizeValue(3, "java.lang.Double", null));
        assertEquals(0.0, AviatorUtils.normalizeValue("x", "java.lang.Double", null));
        assertEquals(3L, AviatorUtils.normalizeValue(3.9, "java.lang.Long", null));
        assertEquals(0L, AviatorUtils.normalizeValue("x", "java.lang.Long", null));
        // 0.1d becomes exactly 0.1, not the long binary expansion that new BigDecimal(0.1d) would
        // give.
        assertEquals(new BigDecimal("0.1"), AviatorUtils.normalizeValue(0.1d, "java.math.BigDecimal", null));
        // For BigDecimal the format is a number pattern, so "1,234.5" is read with its grouping
        // comma; unreadable text gives BigDecimal.ZERO.
        assertEquals(new BigDecimal("1234.5"), AviatorUtils.normalizeValue("1,234.5", "java.math.BigDecimal", "#,##0.0"));
        assertEquals(BigDecimal.ZERO, AviatorUtils.normalizeValue("x", "java.math.BigDecimal", "#0.0"));
        // 0.5 gives false while the text "TRUE" gives true.
        assertEquals(false, AviatorUtils.normalizeValue(0.5, "java.lang.Boolean", null));
        assertEquals(true, AviatorUtils.normalizeValue("TRUE", "java.lang.Boolean", null));
        // null stays null, and a type outside the handled ones, such as java.util.Date, returns
        // the value unchanged.
        assertNull(AviatorUtils.normalizeValue(null, "java.lang.Integer", null));
        assertEquals("x", AviatorUtils.normalizeValue("x", "java.util.Date", null));
    }

    @Test
    public void executeScriptMergesTheMapsOfItsScriptsOnNormalisedParameters() {
        String[] scripts = {"scripts/first.av", "scripts/second.av"};
        Map<String, Class> fieldsType = new HashMap<>();
        fieldsType.put("amount", Integer.class);
        fieldsType.put("name", String.class);
        fieldsType.put("rate", BigDecimal.class);
        Map<String, Object> event = new HashMap<>();
        event.put("amount", "150");
        event.put("name", "ana");
        event.put("rate", 0.1d);
        // The lists pair with the scripts by position and name the event fields each one receives;
        // fieldsType gives each field's target type and the singleton map gives name its format
        // "<%s>".
        Map<String, Object> result = AviatorUtils.executeScript(scripts, Arrays.asList(new String[]{"amount"}, new String[]{"name", "rate"}),
                AviatorUtils.compileScript(scripts, true), fieldsType, Collections.singletonMap("name", "<%s>"), event);
        // "150" became 150, "ana" took its format, 0.1 became a decimal; the second script's source wins
        assertEquals(151L, result.get("next"));
        assertEquals("<ana>", result.get("source"));
        assertEquals(new BigDecimal("0.3"), result.get("triple"));
    }

    @Test
    public void computeBindsDecimalsAsBigDecimalAndLeavesAbsentVariablesUnbound() {
        // 0.1d + 0.2f gives exactly 0.3 only because each value is bound as a BigDecimal of its
        // decimal text; as doubles the sum would be 0.30000000000000004.
        Map<String, Object> data = new HashMap<>();
        data.put("a", 0.1d);
        data.put("b", 0.2f);
        assertEquals(new BigDecimal("0.3"), AviatorUtils.compute(AviatorEvaluator.compile("a + b"), data));
        // c is not in data, so it stays unbound and reads as nil.
        assertEquals(true, AviatorUtils.compute(AviatorEvaluator.compile("c == nil"), data));
        assertNull(AviatorUtils.compute(null, data));
    }

    @Test
    public void conditionsAreFalseUnlessTheScriptGivesABoolean() {
        Map<String, Object> params = Collections.singletonMap("amount", 5);
        assertTrue(AviatorUtils.executeRuleCondition("amount > 1", params));
        // amount + 1 yields 6, not a Boolean, so both helpers report false.
        assertFalse(AviatorUtils.executeRuleCondition("amount + 1", params));
        assertEquals(true, AviatorUtils.executeConditionField("amount > 1", params));
        assertEquals(false, AviatorUtils.executeConditionField("amount + 1", params));
    }

    @Test
    public void scriptsMayCallLog() {
        // log is available to scripts; the statements run in order and the value of the last,
        // amount > 0, is the result.
        assertTrue(AviatorUtils.executeRuleCondition("log('info', 'amount ' + amount); amount > 0",
                Collections.singletonMap("amount", 5)));
    }
}
