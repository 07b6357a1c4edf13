/*
 * Checks the row layouts BaseUtils builds for a node's output. The upstream fields come first. The
 * hit layout then adds a BOOLEAN column named <nodeKey>_hit, and both layouts end with the output
 * fields, each typed through the fieldsType map. In this map Long becomes LONG and BigDecimal
 * becomes BIG_DEC.
 */
package com.evroro.est.strategy.utils;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.types.DataType;
import org.junit.Test;

public class BaseUtilsTest {

    private final DataType[] types = {DataTypes.INT(), DataTypes.STRING()};
    private final String[] names = {"a", "b"};
    /**
     * Maps output field names to Java classes, as Strategy.getFieldsType does.
     */
    private final Map<String, Class> fieldsType = new HashMap<>();

    {
        fieldsType.put("x", Long.class);
        fieldsType.put("y", BigDecimal.class);
    }

    @Test
    public void hitLayoutIsUpstreamThenHitThenOutputs() {
        // For node n1 with upstream a, b and outputs x, y, the layout is a, b, n1_hit, x, y.
        RowTypeInfo info = BaseUtils.getNodeOutputFieldRowTypeInfo("n1", types, names, new String[]{"x", "y"}, fieldsType);
        assertArrayEquals(new String[]{"a", "b", "n1_hit", "x", "y"}, info.getFieldNames());
        assertArrayEquals(new TypeInformation[]{Types.INT, Types.STRING, Types.BOOLEAN, Types.LONG, Types.BIG_DEC}, info.getFieldTypes());
    }

    @Test
    public void notHitLayoutIsUpstreamThenOutputs() {
        // Same as above but with no hit column: a, b, x.
        RowTypeInfo info = BaseUtils.getNodeOutputFieldNotHitRowTypeInfo(types, names, new String[]{"x"}, fieldsType);
        assertArrayEquals(new String[]{"a", "b", "x"}, info.getFieldNames());
        assertArrayEquals(new TypeInformation[]{Types.INT, Types.STRING, Types.LONG}, info.getFieldTypes());
    }
}
