// Stand-in for DataPoint of Google Fit, which no registry serves.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final Value[] values;
    private long startMillis;
    private long endMillis;

    private DataPoint(DataType dataType) {
        this.dataType = dataType;
        values = new Value[dataType.getFields().size()];
        for (int i = 0; i < values.length; i++) values[i] = new Value();
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource.getDataType());
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        // Stored in milliseconds, so finer units lose precision; Google Fit keeps nanoseconds.
        startMillis = timeUnit.toMillis(startTime);
        endMillis = timeUnit.toMillis(endTime);
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        return values[dataType.getFields().indexOf(field)];
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getTimestamp(TimeUnit timeUnit) {
        return getEndTime(timeUnit);
    }
}
