/*
 * Compiles Java source text at runtime with one shared JavaStringCompiler and loads the named
 * class from the result. The source file is named after the simple class name plus a suffix;
 * compile and load errors propagate to the caller.
 */
package com.evroro.est.common.utils;

import com.evroro.est.common.constant.JavaSourceConstant;
import com.evroro.est.common.jit.JavaStringCompiler;

import java.io.IOException;
import java.util.Map;

public class JavaCompilerUtils {

    private static final JavaStringCompiler compiler = new JavaStringCompiler();

    public static Class<?> loadClassByCompiler(String fullClassName, String src,String jarsStr)
            throws IOException, ClassNotFoundException {

        String fileName = JavaSourceConstant.getSimpleClassNameByFullClassName(fullClassName) + JavaSourceConstant.SOURCE_NAME_SUFFIX;
        Map<String, byte[]> results = compiler.compile(fileName, src,jarsStr);
        return compiler.loadClass(fullClassName, results);
    }

}
