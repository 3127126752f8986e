// Stand-in for DataTypeResult of Google Fit, which no registry serves.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataType;

public final class DataTypeResult {
    private final DataType dataType;

    public DataTypeResult(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
