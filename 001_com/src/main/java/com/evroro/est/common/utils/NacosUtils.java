/*
 * Declares an empty static getConfig method; calling it does nothing.
 */
package com.evroro.est.common.utils;

public class NacosUtils {

    public static void getConfig() {}

}
