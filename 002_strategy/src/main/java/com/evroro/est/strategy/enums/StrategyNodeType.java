/*
 * Catalogue of strategy node kinds, each with a Chinese description returned by getDesc. The kinds
 * range from start and end nodes, through rule, scorecard and data-loading nodes, to branch,
 * parallel, gather and marketing nodes.
 */
package com.evroro.est.strategy.enums;

public enum StrategyNodeType {

        START("开始节点"),
        END("终止节点"),
        MATRIX("矩阵"),
        SCRIPT("脚本"),
        RULE("规则"),
        RULESET("规则集"),
        RULETREE("规则树"),
        SCORECARD("评分卡"),
        TIME_WINDOW_FIELD("时间指标字段计算"),
        DERIVE_FIELD("衍生字段计算"),
        TAG("标签"),
        GROUPING("分群"),
        BRANCH("分支类型节点"),
        BRANCH_ITEM("分支条件项"),
        /**
         * NULL is an ordinary constant for an empty node, not Java null, and
         * StrategyNodeType.valueOf("NULL") returns it.
         */
        NULL("空节点"),
        PARALLEL("并行节点"),
        GATHER("汇聚节点"),
        LIST("名单"),
        STORE("存储"),
        MEMORY_TABLE("内存表"),
        CHALLENGE("挑战者"),
        DATA("数据类型节点"),
        TOPIC_OBJECT("主题对象加载节点"),
        STAT_VISIT("统计模型加载节点"),
        RELATIONAL_GRAPH("关系图谱节点"),
        TARGET_USER("目标用户"),
        TRIGGER_EVENT("触发事件"),
        STATE_TRANSFORM("状态转化"),
        USER_FEATURE("用户属性"),
        USER_BEHAVIOR("用户行为"),
        SCHEDULE_TIME("调度时间"),
        MARKET_CONTENT("营销内容"),
        MARKET_ACTION("营销动作"),
        MARKET_START("营销开始节点")

        ;

        private String desc;

        private StrategyNodeType(String desc) {
            this.desc = desc;
        }

    public String getDesc() {
        return desc;
    }
}
