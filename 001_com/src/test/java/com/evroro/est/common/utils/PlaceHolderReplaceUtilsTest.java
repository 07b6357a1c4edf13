/*
 * Runs placeholder filling with values taken from command-line style arguments.
 */
package com.evroro.est.common.utils;

import static org.junit.Assert.assertEquals;

import com.evroro.est.common.exception.PlaceHolderReplaceException;

import java.util.Map;

import org.apache.flink.api.java.utils.ParameterTool;
import org.junit.Test;

public class PlaceHolderReplaceUtilsTest {

    /**
     * fromArgs turns "--city Lima --min 5" into the map {city=Lima, min=5}.
     */
    private final Map<String, String> parameters = ParameterTool.fromArgs(new String[]{"--city", "Lima", "--min", "5"}).toMap();

    @Test
    public void fillsEveryPlaceholderFromTheParameters() {
        // ${min} appears twice and each occurrence gets 5, while the quotes around ${city} stay as
        // written.
        assertEquals("SELECT * FROM t WHERE city = 'Lima' AND n > 5 AND m > 5",
                PlaceHolderReplaceUtils.replacePlaceHolder("SELECT * FROM t WHERE city = '${city}' AND n > ${min} AND m > ${min}", parameters));
    }

    @Test(expected = PlaceHolderReplaceException.class)
    public void placeholderWithoutValueThrows() {
        // id has no parameter, so the method throws instead of leaving ${id} in the SQL.
        PlaceHolderReplaceUtils.replacePlaceHolder("SELECT * FROM t WHERE id = ${id}", parameters);
    }
}
