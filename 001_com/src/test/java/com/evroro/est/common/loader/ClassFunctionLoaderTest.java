/*
 * Loads the scalar functions compiled from their JSON source and checks one of them by name, by
 * result and by class file version.
 */
package com.evroro.est.common.loader;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.InputStream;

import org.apache.flink.table.functions.ScalarFunction;
import org.junit.Test;

public class ClassFunctionLoaderTest {

    @Test
    public void compilesTheJsonSourceIntoAnInstanceFlinkCanRead() throws Exception {
        ScalarFunction function = ClassScalarFunctionLoader.getInstance(null).getFunctions().get("TwiceFunction");
        Class<?> clazz = function.getClass();
        assertEquals("udf.TwiceFunction", clazz.getName());
        assertEquals(6, clazz.getMethod("eval", Integer.class).invoke(function, 3));
        // Flink 1.13 reads the bytecode through the class itself and knows class files up to Java 8 (52).
        try (InputStream in = clazz.getResourceAsStream("TwiceFunction.class")) {
            DataInputStream data = new DataInputStream(in);
            // A class file starts with a four-byte magic number and a two-byte minor version; the
            // next unsigned short is the major version checked below.
            data.readInt();
            data.readUnsignedShort();
            assertEquals(52, data.readUnsignedShort());
        }
    }
}
