package com.evroro.est.common.utils;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class AviatorUtilsTest {

    @Test
    public void scriptsMayCallLog() {
        assertTrue(AviatorUtils.executeRuleCondition("log('info', 'amount ' + amount); amount > 0",
                Collections.singletonMap("amount", 5)));
    }
}
