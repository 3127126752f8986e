// Stand-in for ConfigApi of Google Fit, which no registry serves: it makes the requested data type.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.result.DataTypeResult;

public class ConfigApi {
    /**
     * Ignores the client; Google Fit registers the type through the connected client.
     */
    public PendingResult<DataTypeResult> createCustomDataType(GoogleApiClient client, DataTypeCreateRequest request) {
        DataType dataType = new DataType(request.getName(), request.getFields().toArray(new Field[0]));
        return new PendingResult<>(new DataTypeResult(dataType));
    }
}
