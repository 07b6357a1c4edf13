/*
 * Checks the split of a dotted class name: "a.b.Foo" gives package "a.b" and simple name "Foo",
 * and a bare "Foo" keeps "Foo" as its simple name.
 */
package com.evroro.est.common.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavaSourceConstantTest {

    @Test
    public void packageAndSimpleNameOfAFullClassName() {
        assertEquals("a.b", JavaSourceConstant.getPackageByFullClassName("a.b.Foo"));
        assertEquals("Foo", JavaSourceConstant.getSimpleClassNameByFullClassName("a.b.Foo"));
        assertEquals("Foo", JavaSourceConstant.getSimpleClassNameByFullClassName("Foo"));
    }
}
