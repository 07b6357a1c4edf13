/*
 * Helpers shared by strategy nodes: building underscore-joined names, wrapping a node's row stream
 * back into a table, and building row types for a node's output. The output row type is the
 * upstream fields, then, optionally, a boolean hit column, then the configured output fields,
 * whose Java classes are mapped to table types.
 */
package com.evroro.est.strategy.utils;

import com.evroro.est.common.BaseConstant;

import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.ExplainDetail;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.utils.TypeConversions;
import org.apache.flink.types.Row;

public class BaseUtils {

    /**
     * Joins the arguments with "_", so ("a", "b", "c") gives "a_b_c"; with no arguments it gives
     * an empty string.
     */
    public static String stringJoiner(String ...args) {
        StringJoiner joiner = new StringJoiner( "_");
        for (String arg: args) {
            joiner.add(arg);
        }
        return joiner.toString();
    }

    /**
     * A node's rows as a table. The rows keep the kinds of the upstream rows, so when the upstream
     * query updates (its plan's root is not "changelogMode=[I]", e.g. a grouped aggregation), the
     * table is a changelog and a retraction stays a retraction; else it takes inserts only.
     */
    public static Table toTable(StreamTableEnvironment tEnv, Table upstream, DataStream<Row> rows) {
        // The explain text holds several plans. Cutting it at the optimized physical plan header
        // makes the next search find that plan's first changelogMode, the root's. If the header is
        // absent, indexOf gives -1 and substring throws.
        String plan = upstream.explain(ExplainDetail.CHANGELOG_MODE);
        plan = plan.substring(plan.indexOf("== Optimized Physical Plan =="));
        // Only an exact "[I]" counts as insert-only; modes such as "[I,UB,UA]" or "[I,UA,D]" take
        // the changelog path.
        boolean insertOnly = plan.substring(plan.indexOf("changelogMode=[")).startsWith("changelogMode=[I]");
        return insertOnly ? tEnv.fromDataStream(rows) : tEnv.fromChangelogStream(rows);
    }

    /**
     * The output layout is the upstream fields, then one BOOLEAN hit column named nodeKey plus the
     * hit suffix, then the output fields. Example: fields [a, b], node key n1 and outputs [score]
     * give a, b, the n1 hit column, then score.
     */
    public static RowTypeInfo getNodeOutputFieldRowTypeInfo(String nodeKey,
                                                            DataType[] fieldDataTypes,
                                                            String[] fieldNames,
                                                            String[] outputFields,
                                                            Map<String, Class> fieldsType) {

        DataType[] hitTypes = {DataTypes.BOOLEAN()};
        String[] hitFieldNames = {nodeKey + BaseConstant.FIELD_TYPE_HIT_SUFFIX};

        DataType[] outputFieldTypes = new DataType[outputFields.length];
        String[] outputFieldNames = new String[outputFields.length];

        for (int i = 0; i < outputFields.length; i++) {
            // Every output field must be a key of fieldsType; a missing one yields null, and
            // normalizeDataType throws NullPointerException on it.
            outputFieldTypes[i] = normalizeDataType(fieldsType.get(outputFields[i]));
            outputFieldNames[i] = outputFields[i];
        }

        DataType[] types = ArrayUtils.addAll(fieldDataTypes, hitTypes);
        String[] names = ArrayUtils.addAll(fieldNames, hitFieldNames);
        return new RowTypeInfo(
                TypeConversions.fromDataTypeToLegacyInfo(ArrayUtils.addAll(types, outputFieldTypes)),
                ArrayUtils.addAll(names, outputFieldNames));
    }

    /**
     * Same layout as above but without the hit column: the upstream fields, then the output
     * fields.
     */
    public static RowTypeInfo getNodeOutputFieldNotHitRowTypeInfo(DataType[] fieldDataTypes,
                                                                  String[] fieldNames,
                                                                  String[] outputFields,
                                                                  Map<String, Class> fieldsType) {
        DataType[] outputFieldTypes = new DataType[outputFields.length];
        String[] outputFieldNames = new String[outputFields.length];

        for (int i = 0; i < outputFields.length; i++) {
            outputFieldTypes[i] = normalizeDataType(fieldsType.get(outputFields[i]));
            outputFieldNames[i] = outputFields[i];
        }

        DataType[] types = ArrayUtils.addAll(fieldDataTypes, outputFieldTypes);
        String[] names = ArrayUtils.addAll(fieldNames, outputFieldNames);

        return new RowTypeInfo(TypeConversions.fromDataTypeToLegacyInfo(types), names);
    }

    /**
     * Maps a Java class to a table type by its name; any class not listed gives null.
     */
    private static DataType normalizeDataType(Class clazz) {
        DataType result = null;
        switch (clazz.getName()) {
            case "java.lang.String":
                result = DataTypes.STRING();
                break;
            case "java.lang.Integer":
                result = DataTypes.INT();
                break;
            case "java.lang.Double":
                result = DataTypes.DOUBLE();
                break;
            case "java.lang.Long":
                result = DataTypes.BIGINT();
                break;
            case "java.math.BigDecimal":
                // Precision 8 and scale 2 allow up to six digits before the point and two after
                // it.
                result = DataTypes.DECIMAL(8, 2);
                break;
            case "java.lang.Boolean":
                result = DataTypes.BOOLEAN();
                break;
            default:
                break;
        }
        return result;
    }

}
