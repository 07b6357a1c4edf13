/*
 * Checks conversion of Flink table values into Java SQL types, both from a RowData field with a
 * logical type and from text.
 */
package com.evroro.est.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.types.logical.ArrayType;
import org.apache.flink.table.types.logical.DateType;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.IntType;
import org.apache.flink.table.types.logical.TimeType;
import org.apache.flink.table.types.logical.TimestampType;
import org.junit.Test;

public class FlinkUtilsTest {

    @Test
    public void valuesFromRowData() {
        // Fields in Flink's internal encodings: date 1 is days since the epoch, time 1000 is
        // milliseconds of the day, and the decimal has precision 10 and scale 2.
        RowData row = GenericRowData.of(null, 1, 1000, TimestampData.fromEpochMillis(1000), DecimalData.fromBigDecimal(new BigDecimal("12.34"), 10, 2));
        // A null field gives null rather than a default value.
        assertNull(FlinkUtils.getColumnValue(new IntType(), row, 0));
        assertEquals(Date.valueOf("1970-01-02"), FlinkUtils.getColumnValue(new DateType(), row, 1));
        assertEquals(Time.valueOf("00:00:01"), FlinkUtils.getColumnValue(new TimeType(), row, 2));
        // 1000 ms after the epoch reads as 1970-01-01 00:00:01, the local date-time that
        // Timestamp.valueOf builds.
        assertEquals(Timestamp.valueOf("1970-01-01 00:00:01"), FlinkUtils.getColumnValue(new TimestampType(3), row, 3));
        assertEquals(new BigDecimal("12.34"), FlinkUtils.getColumnValue(new DecimalType(10, 2), row, 4));
    }

    @Test
    public void valuesFromText() {
        assertEquals(Date.valueOf("1970-01-02"), FlinkUtils.getColumnValue(new DateType(), "1"));
        assertEquals(Time.valueOf("00:00:01"), FlinkUtils.getColumnValue(new TimeType(), "1000"));
        // From text, a timestamp of precision 3 is read as epoch milliseconds.
        assertEquals(TimestampData.fromEpochMillis(1000), FlinkUtils.getColumnValue(new TimestampType(3), "1000"));
        // Text with more digits than the scale is rounded to it: "12.345" at scale 2 becomes
        // 12.35.
        assertEquals(DecimalData.fromBigDecimal(new BigDecimal("12.35"), 10, 2), FlinkUtils.getColumnValue(new DecimalType(10, 2), "12.345"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void timestampTextAboveMillisecondsIsRefused() {
        // Precision 6 is finer than milliseconds, so text for it is refused.
        FlinkUtils.getColumnValue(new TimestampType(6), "1000");
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unsupportedTypeIsRefused() {
        // Array types are not converted from text.
        FlinkUtils.getColumnValue(new ArrayType(new IntType()), "1");
    }
}
