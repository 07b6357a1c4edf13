/*
 * Lists the three state backend kinds that StateBackend can hold.
 */
package com.evroro.est.common.entity;

/**
 * 状态后端配置
 */

public enum Backend {
    rocksdb,
    filesystem,
    memory;
}
