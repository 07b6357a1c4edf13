/*
 * Runs StrategyApp.main in the test's own JVM with no arguments, capturing System.out, and checks
 * that the example strategy printed three of its result rows; the original System.out is restored
 * in finally even if main throws.
 */
package com.evroro.est.strategy;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StrategyAppTest {

    @Test
    public void exampleStrategyRunsToItsSink() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            StrategyApp.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String sink = printed.toString();
        assertTrue(sink, sink.contains("+I[1, 30, low, auto, 0.6, PASS]"));
        assertTrue(sink, sink.contains("+I[4, 120, high, auto, 2.4, REJECT]"));
        assertTrue(sink, sink.contains("+I[8, 240, high, manual, 4.8, REVIEW]"));
    }
}
