/*
 * Names configuration keys and the source-file suffix, and splits a dotted class name at its last
 * dot.
 */
package com.evroro.est.common.constant;

/**
 * java源码配置常量.
 */
public final class JavaSourceConstant {

    /**
     * java源码后缀名.
     */
    public static final String SOURCE_NAME_SUFFIX = ".java";

    /**
     * 获取类名配置项key.
     */
    public static final String CONFIG_NAME_KEY = "functionName";

    /**
     * 获取类源码内容配置项key.
     */
    public static final String CONFIG_VALUE_KEY = "classContent";

    /**
     * 点.
     */
    public static final String POINT = ".";

    /**
     * 根据java源码类名获取源码包名称.
     *
     * @param sourceClassName 源码类名
     * @return 源码包名称
     */
    public static String getPackageByFullClassName(String sourceClassName) {
        // The name must contain a dot. "com.a.Foo" gives "com.a", but with no dot the index is -1
        // and substring throws.
        return sourceClassName.substring(0, sourceClassName.lastIndexOf(JavaSourceConstant.POINT));
    }


    /**
     * With no dot, -1 plus 1 is 0, so the whole name comes back. "com.a.Foo" gives "Foo".
     */
    public static String getSimpleClassNameByFullClassName(String fullClassName) {
        return fullClassName.substring(fullClassName.lastIndexOf(JavaSourceConstant.POINT) + 1);
    }
}
