/*
 * Turns strategy.json into a Strategy and readies a Flink StreamTableEnvironment for it.
 * loadStrategy reads and parses the file and builds the reversed field mapping. prepare then takes
 * that Strategy and runs every table statement from TableLoader. It next lets each node prepare
 * itself, and finally registers scalar, table, aggregate and table-aggregate functions from their
 * loaders under names looked up in the strategy's functionsNamed map. The four function-map fields
 * start empty, and each is replaced by its loader's map when its register step runs.
 */
package com.evroro.est.strategy;

import com.evroro.est.common.BaseConstant;
import com.evroro.est.common.loader.ClassAggregateFunctionLoader;
import com.evroro.est.common.loader.ClassScalarFunctionLoader;
import com.evroro.est.common.loader.ClassTableAggregateFunctionLoader;
import com.evroro.est.common.loader.ClassTableFunctionLoader;
import com.evroro.est.common.loader.TableLoader;
import com.evroro.est.common.utils.JsonUtils;
import com.evroro.est.common.utils.ResourceUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.functions.AggregateFunction;
import org.apache.flink.table.functions.ScalarFunction;
import org.apache.flink.table.functions.TableAggregateFunction;
import org.apache.flink.table.functions.TableFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategyRunner {

    private static final Logger log = LoggerFactory.getLogger(StrategyRunner.class);

    /**
     * Stays an immutable empty map until registerScalarFunction runs, and the three fields below
     * follow the same rule with their own register methods.
     */
    private Map<String, ScalarFunction> scalarFunctionMap = Collections.emptyMap();
    private Map<String, TableFunction> tableFunctionMap = Collections.emptyMap();
    private Map<String, AggregateFunction> aggFunctionMap = Collections.emptyMap();
    private Map<String, TableAggregateFunction> tableAggFunctionMap = Collections.emptyMap();

    /**
     * Tables exist before any node prepares, and the strategy's functions are registered only
     * after every node has prepared. A Strategy with a null nodeMap fails here with
     * NullPointerException. A null functionsNamed fails only once some loader returns at least one
     * function.
     */
    public void prepare(StreamTableEnvironment tEnv, Strategy strategy) {
        registerTable(tEnv);

        // 遍历调用所有节点数据的准备方法
        Set<Map.Entry<String, BaseStrategyNode>> nodeSet = strategy.getNodeMap().entrySet();
        for (Map.Entry<String, BaseStrategyNode> entry : nodeSet) {
            // Nodes are prepared in nodeMap's iteration order, not in the order given by
            // nodeRelation edges.
            entry.getValue().prepare(tEnv, strategy);
        }
        // 函数方法注册
        registerScalarFunction(tEnv, strategy.getFunctionsNamed());
        registerTableFunction(tEnv, strategy.getFunctionsNamed());
        registerAggregateFunction(tEnv, strategy.getFunctionsNamed());
        registerTableAggregateFunction(tEnv, strategy.getFunctionsNamed());

        log.info("策略【{}】，所以节点准备就绪。", strategy.getStrategyKey());
    }

    /**
     * A read or parse failure, or a failed flip, is logged and thrown, so that no blank Strategy
     * reaches prepare.
     */
    public Strategy loadStrategy() {
        // 加载配置文件
        Strategy strategy;
        try {
            String result = ResourceUtils.getFile(StrategyRunner.class, "/strategy.json");

            //将json数据转换为Strategy对象
            strategy = JsonUtils.parseObject(result, Strategy.class);

            // 做mapping翻转. key=对照变量；val=流字段;
            strategy.exchangeFieldsRelation();
            log.info("加载strategy.json完成，策略【{}】。", strategy.getStrategyKey());
        } catch (Exception e) {
            log.error("加载strategy.json文件失败或生成Strategy对象失败！", e);
            // A strategy.json without fieldsRelation also lands here, as the NullPointerException
            // thrown by exchangeFieldsRelation, with the cause attached to the
            // IllegalStateException.
            throw new IllegalStateException("加载strategy.json文件失败或生成Strategy对象失败！", e);
        }
        return strategy;
    }

    /**
     * 注册所有表.
     *
     * @param tEnv table环境对象
     */
    private void registerTable(StreamTableEnvironment tEnv) {
        TableLoader tableLoader = TableLoader.getInstance();
        for (String table : tableLoader.getTables()) {
            // Each entry is executed as one SQL statement in list order, and a failing statement
            // throws out of prepare before any node is prepared.
            tEnv.executeSql(table);
        }
        log.info("注册flink表，totalTables={}", tableLoader.getTables().size());
    }

    /**
     * flink注册标量函数.
     *
     * @param tEnv          table环境对象
     * @param functionsNamed 函数别名
     */
    private void registerScalarFunction(StreamTableEnvironment tEnv, Map<String, String> functionsNamed) {
        ClassScalarFunctionLoader scalarFunctionLoader = ClassScalarFunctionLoader.getInstance(null);
        // The loader's map replaces the field, and its keys are what functionsNamed is looked up
        // by and what the log reports as the function class name.
        scalarFunctionMap = scalarFunctionLoader.getFunctions();
        for (Map.Entry<String, ScalarFunction> entry : scalarFunctionMap.entrySet()) {
            // An alias from functionsNamed wins, and a missing or empty alias falls back to the
            // key with every occurrence of BaseConstant.FLINK_FUNCTION_NAME_REPLACE removed. For
            // example, a key K mapped to "my_func" is registered as my_func, while an unmapped K
            // is registered as K minus that text.
            String useName = functionsNamed.get(entry.getKey());
            if (StringUtils.isEmpty(useName)) {
                useName = entry.getKey().replace(BaseConstant.FLINK_FUNCTION_NAME_REPLACE, "");
            }

            tEnv.createTemporaryFunction(useName, entry.getValue());
            log.info("注册flink标量函数，函数使用名={}，函数类名={}", useName, entry.getKey());
        }
    }

    /**
     * flink注册表值函数.
     *
     * @param tEnv          table环境对象
     * @param functionsNamed 函数别名
     */
    private void registerTableFunction(StreamTableEnvironment tEnv, Map<String, String> functionsNamed) {
        ClassTableFunctionLoader tableFunctionLoader = ClassTableFunctionLoader.getInstance(null);
        // Same naming rule as registerScalarFunction: the alias from functionsNamed, or else the
        // key with FLINK_FUNCTION_NAME_REPLACE removed.
        tableFunctionMap = tableFunctionLoader.getFunctions();
        for (Map.Entry<String, TableFunction> entry : tableFunctionMap.entrySet()) {
            String useName = functionsNamed.get(entry.getKey());
            if (StringUtils.isEmpty(useName)) {
                useName = entry.getKey().replace(BaseConstant.FLINK_FUNCTION_NAME_REPLACE, "");
            }

            tEnv.createTemporaryFunction(useName, entry.getValue());
            log.info("注册flink表值函数，函数使用名={}，函数类名={}", useName, entry.getKey());
        }
    }

    /**
     * flink注册聚合函数.
     *
     * @param tEnv           table环境对象
     * @param functionsNamed 函数别名
     */
    private void registerAggregateFunction(StreamTableEnvironment tEnv, Map<String, String> functionsNamed) {
        ClassAggregateFunctionLoader aggregateFunctionLoader = ClassAggregateFunctionLoader.getInstance(null);
        // Same naming rule as the scalar and table function steps, applied to the aggregate
        // loader's keys.
        aggFunctionMap = aggregateFunctionLoader.getFunctions();
        for (Map.Entry<String, AggregateFunction> entry : aggFunctionMap.entrySet()) {
            String useName = functionsNamed.get(entry.getKey());
            if (StringUtils.isEmpty(useName)) {
                useName = entry.getKey().replace(BaseConstant.FLINK_FUNCTION_NAME_REPLACE, "");
            }

            tEnv.createTemporaryFunction(useName, entry.getValue());
            log.info("注册flink聚合函数，函数使用名={}，函数类名={}", useName, entry.getKey());
        }
    }

    /**
     * flink注册表值聚合函数.
     *
     * @param tEnv           table环境对象
     * @param functionsNamed 函数别名
     */
    private void registerTableAggregateFunction(StreamTableEnvironment tEnv, Map<String, String> functionsNamed) {
        ClassTableAggregateFunctionLoader tableAggFunctionLoader = ClassTableAggregateFunctionLoader.getInstance(null);
        // Same naming rule again, applied to the table-aggregate loader's keys, and this is the
        // last step of prepare before the ready log line.
        tableAggFunctionMap = tableAggFunctionLoader.getFunctions();
        for (Map.Entry<String, TableAggregateFunction> entry : tableAggFunctionMap.entrySet()) {
            String useName = functionsNamed.get(entry.getKey());
            if (StringUtils.isEmpty(useName)) {
                useName = entry.getKey().replace(BaseConstant.FLINK_FUNCTION_NAME_REPLACE, "");
            }

            tEnv.createTemporaryFunction(useName, entry.getValue());
            log.info("注册flink表值聚合函数，函数使用名={}，函数类名={}", useName, entry.getKey());
        }
    }

}
