/*
 * Adds no fields of its own and carries only what BaseNodeConfig holds.
 */
package com.evroro.est.strategy.node.datatransfer;

import com.evroro.est.strategy.node.BaseNodeConfig;

public class DataTransferNodeConfig extends BaseNodeConfig {

}
