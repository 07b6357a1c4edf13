/*
 * Checks that the loader's statements come out split apart, without comments and empty pieces,
 * with a newline inside a statement kept as written.
 */
package com.evroro.est.common.loader;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TableLoaderTest {

    @Test
    public void splitsOnSeparatorsDropsCommentsAndEmptyPieces() {
        assertEquals(Arrays.asList("CREATE TABLE a (x INT) WITH ('connector' = 'datagen')",
                "CREATE TABLE b (y INT) \nWITH ('connector' = 'print')"), TableLoader.getInstance().getTables());
    }
}
