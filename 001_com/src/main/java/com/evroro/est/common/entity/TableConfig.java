/*
 * Declares an empty serializable class with no fields or methods.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

public class TableConfig implements Serializable {
}
