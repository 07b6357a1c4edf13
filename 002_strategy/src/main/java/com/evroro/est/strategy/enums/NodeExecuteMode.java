/*
 * Modes for when a strategy node runs: always, on a hit or a miss, on load success or failure, or
 * with or without data. Each mode carries a Chinese description.
 */
package com.evroro.est.strategy.enums;

public enum NodeExecuteMode {

    ALWAYS("始终执行"),
    TRIGGER("命中执行"),
    NOT_TRIGGER("未命中执行"),

    LOAD_SUCCESS("加载成功执行"),
    LOAD_FAIL("加载失败执行"),

    HAVE_DATA("有数据执行"),
    NO_DATA("没数据执行")
    ;

    private String desc;

    private NodeExecuteMode(String desc) {
        this.desc = desc;
    }


    /**
     * @param executeMode 执行方式
     * @return desc
     */
    public static String getDesc(NodeExecuteMode executeMode) {
        return executeMode.desc;
    }
}
