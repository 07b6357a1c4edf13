/*
 * Converts Flink table values to Java objects in two ways: by reading one field of a RowData
 * according to its logical type, and by parsing text according to a logical type. Both switch on
 * the type root and throw UnsupportedOperationException for roots they do not list. The RowData
 * reader returns StringData for character types and java.sql objects for date, time and timestamp.
 * The text parser returns StringData, TimestampData and DecimalData, but java.sql Date and Time.
 */
package com.evroro.est.common.utils;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;

import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.utils.LogicalTypeChecks;

public class FlinkUtils {

    public static Object getColumnValue(LogicalType type, RowData val, int index) {

        // A null field returns null before any typed getter is called, whatever its type.
        if (val.isNullAt(index)) {
            return null;
        }

        switch (type.getTypeRoot()) {
            case BOOLEAN:
                return val.getBoolean(index);
            case TINYINT:
                return val.getByte(index);
            case SMALLINT:
                return val.getShort(index);
            case INTEGER:
            case INTERVAL_YEAR_MONTH:
                return val.getInt(index);
            case BIGINT:
            case INTERVAL_DAY_TIME:
                return val.getLong(index);
            case FLOAT:
                return val.getFloat(index);
            case DOUBLE:
                return val.getDouble(index);
            case CHAR:
            case VARCHAR:
                return val.getString(index);
            case BINARY:
            case VARBINARY:
                return val.getBinary(index);
            case DATE:
                // DATE is held as a count of days since the epoch.
                return Date.valueOf(LocalDate.ofEpochDay(val.getInt(index)));
            case TIME_WITHOUT_TIME_ZONE:
                // TIME is held as milliseconds of the day; the long multiplier keeps the
                // nanosecond value from overflowing int, so 3_600_000 ms becomes 3_600_000_000_000
                // ns, which is 01:00:00.
                return Time.valueOf(LocalTime.ofNanoOfDay(val.getInt(index) * 1_000_000L));
            case TIMESTAMP_WITH_TIME_ZONE:
            case TIMESTAMP_WITHOUT_TIME_ZONE:
                // The type's precision tells getTimestamp how the value is stored before it
                // becomes a java.sql.Timestamp.
                final int timestampPrecision = LogicalTypeChecks.getPrecision(type);
                return val.getTimestamp(index, timestampPrecision).toTimestamp();

            case DECIMAL:
                // Precision and scale come from the declared DECIMAL type and are passed to
                // getDecimal.
                final int decimalPrecision = ((DecimalType) type).getPrecision();
                final int decimalScale = ((DecimalType) type).getScale();
                return val.getDecimal(index, decimalPrecision, decimalScale).toBigDecimal();

            default:
                throw new UnsupportedOperationException("Unsupported type:" + type);
        }
    }

    /**
     * Bad text surfaces as NumberFormatException or DateTimeException; BOOLEAN never fails and
     * gives true only for "true" in any letter case.
     */
    public static Object getColumnValue(LogicalType type, String value) {

        switch (type.getTypeRoot()) {
            case BOOLEAN:
                return Boolean.parseBoolean(value);
            case TINYINT:
                return Byte.parseByte(value);
            case SMALLINT:
                return Short.parseShort(value);
            case INTEGER:
            case INTERVAL_YEAR_MONTH:
                return Integer.parseInt(value);
            case BIGINT:
            case INTERVAL_DAY_TIME:
                return Long.parseLong(value);
            case FLOAT:
                return Float.parseFloat(value);
            case DOUBLE:
                return Double.parseDouble(value);
            case CHAR:
            case VARCHAR:
                return StringData.fromString(value);
            case BINARY:
            case VARBINARY:
                // The bytes use the platform default charset.
                return value.getBytes();
            case DATE:
                // The text is a count of epoch days for DATE and milliseconds of the day for TIME,
                // the same units the RowData reader uses.
                return Date.valueOf(LocalDate.ofEpochDay(Integer.parseInt(value)));
            case TIME_WITHOUT_TIME_ZONE:
                return Time.valueOf(LocalTime.ofNanoOfDay(Integer.parseInt(value) * 1_000_000L));
            case TIMESTAMP_WITH_TIME_ZONE:
            case TIMESTAMP_WITHOUT_TIME_ZONE:
                final int timestampPrecision = LogicalTypeChecks.getPrecision(type);

                // 只有精度 <= 3 时值才能按 epoch millis 解析
                // 暂未支持精度大于3的时间戳记录
                if (!TimestampData.isCompact(timestampPrecision)) {
                    throw new UnsupportedOperationException(
                            String.format("The precision %s of TIME type is out of the range [%s, %s] supported by "
                                    + "Netty connector", timestampPrecision, 0, 3));
                }

                // The text must be epoch milliseconds, so "1500" gives 1.5 seconds after the
                // epoch.
                long milliseconds = Long.parseLong(value);
                return TimestampData.fromEpochMillis(milliseconds);

            case DECIMAL:
                final int decimalPrecision = ((DecimalType) type).getPrecision();
                final int decimalScale = ((DecimalType) type).getScale();
                // The text is read as an exact BigDecimal, then fitted to the declared precision
                // and scale.
                BigDecimal decimal = new BigDecimal(value);
                return DecimalData.fromBigDecimal(decimal, decimalPrecision, decimalScale);

            default:
                throw new UnsupportedOperationException("Unsupported type:" + type);
        }
    }
}
