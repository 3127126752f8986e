// Stand-in for HistoryClient of Google Fit, which no registry serves: each account's data points
// are kept in memory for the process; without an account a call fails.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private static final Map<String, List<DataPoint>> STORED = new HashMap<>();

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    private List<DataPoint> stored() {
        List<DataPoint> points = STORED.get(account.getEmail());
        if (points == null) STORED.put(account.getEmail(), points = new ArrayList<>());
        return points;
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (account == null) return new Task<>(null, new ApiException(ApiException.SIGN_IN_REQUIRED));
        stored().addAll(dataSet.getDataPoints());
        return new Task<>(null, null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (account == null) return new Task<>(null, new ApiException(ApiException.SIGN_IN_REQUIRED));
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type).build());
            for (DataPoint point : stored()) {
                if (point.getDataType().getName().equals(type.getName())
                        && point.getStartTime(TimeUnit.MILLISECONDS) >= start
                        && point.getEndTime(TimeUnit.MILLISECONDS) <= end) {
                    dataSet.add(point);
                }
            }
            dataSets.add(dataSet);
        }
        return new Task<>(new DataReadResponse(dataSets), null);
    }
}
