/*
 * Substitutes ${name} placeholders in text from a string map and fails rather than leave any
 * placeholder unfilled.
 */
package com.evroro.est.common.utils;

import com.evroro.est.common.exception.PlaceHolderReplaceException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceHolderReplaceUtils {

    /**
     * Group 1 takes everything up to the first closing brace, so "${a}b}" names "a", and an empty
     * "${}" does not match and stays in the text as written.
     */
    private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * Fills every ${name} with values.get(name), e.g. "id = ${id}" and {id=7} give "id = 7". A
     * placeholder without a value throws PlaceHolderReplaceException.
     */
    public static String replacePlaceHolder(String text, Map<String, String> values) {
        Matcher matcher = PLACE_HOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            if (value == null) {
                throw new PlaceHolderReplaceException("No value for placeholder " + matcher.group());
            }
            // quoteReplacement keeps a value such as "$5" or a backslash literal instead of
            // reading it as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
