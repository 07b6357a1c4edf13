/*
 * Holds one shared string constant, and the class has no other members.
 */
package com.evroro.est.common.constant;

public class Constants {

    public final static String DEPENDENCY_EXTERNAL ="dependency_external";

}
