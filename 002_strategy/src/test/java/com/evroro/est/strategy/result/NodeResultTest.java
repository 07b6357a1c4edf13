/*
 * Checks NodeResult.setCommonNext against every NodeExecuteMode, with a hit and with a miss.
 * ALWAYS lets the next node run either way. TRIGGER and HAVE_DATA let it run only on a hit,
 * NOT_TRIGGER and NO_DATA only on a miss, and any other mode never.
 */
package com.evroro.est.strategy.result;

import static org.junit.Assert.assertEquals;

import com.evroro.est.strategy.enums.NodeExecuteMode;

import org.junit.Test;

public class NodeResultTest {

    private static boolean next(NodeExecuteMode mode, Boolean hit) {
        // A fresh result for each case, so no earlier call can affect isNextRunning.
        NodeResult result = new NodeResult("n1", "node", "规则", "RULE");
        result.setCommonNext(mode, hit);
        return result.isNextRunning();
    }

    @Test
    public void nextNodeRunsAsTheModeAndTheHitSay() {
        for (NodeExecuteMode mode : NodeExecuteMode.values()) {
            boolean onHit = mode == NodeExecuteMode.ALWAYS || mode == NodeExecuteMode.TRIGGER || mode == NodeExecuteMode.HAVE_DATA;
            boolean onMiss = mode == NodeExecuteMode.ALWAYS || mode == NodeExecuteMode.NOT_TRIGGER || mode == NodeExecuteMode.NO_DATA;
            assertEquals(mode + " hit", onHit, next(mode, true));
            assertEquals(mode + " miss", onMiss, next(mode, false));
        }
    }
}
