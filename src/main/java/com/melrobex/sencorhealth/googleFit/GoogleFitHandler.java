/*
 * Connects an Activity to Google Fit for body-weight data. It checks for or requests sign-in and
 * weight-write permission, writes plain weight readings or full weighings, and imports weighings
 * back into the local UserRepository. The constructor starts a GoogleApiClient that is used only
 * for the Config API, which provides a custom data type holding seven extra fields plus weight;
 * insertWeighing and readValues both go through that type. Writes and reads use the History client
 * with the account held in mLastSignedIn, so a signed-in account must exist before they can work.
 * mCurrentId, set at construction or through setCurrentId, tags imported weighings and selects
 * whose stored weighings they are compared against.
 */
package com.melrobex.sencorhealth.googleFit;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.result.DataTypeResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.melrobex.sencorhealth.model.persistance.UserAndWeighings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.content.ContentValues.TAG;

public class GoogleFitHandler {

    /**
     * Both the sign-in screen and the permission screen report back under this one code, so the
     * Activity's onActivityResult cannot tell the two apart by code alone.
     */
    public static final int REQUEST_OAUTH_REQUEST_CODE = 0x0002;
    private GoogleSignInAccount mLastSignedIn;
    /**
     * Covers only write access to TYPE_WEIGHT; the custom weighing type is not part of these
     * options, so hasPermissions checks weight-write access and nothing else.
     */
    private FitnessOptions mFitnessOptions;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Used only by the Config API calls in insertWeighing and readValues. connect() returns before
     * the connection is made, so the client may not be connected right after construction.
     */
    private GoogleApiClient client;

    private Activity mContext;
    /**
     * User id stamped on every weighing that readValues imports, and the id used to load that
     * user's stored weighings for comparison.
     */
    private int mCurrentId;
    public GoogleFitHandler(Activity context, int currentId) {

        mContext = context;
        mCurrentId = currentId;
        // Read here and may be null. hasPermissions refreshes it on each call, readValues only
        // while it is still null.
        mLastSignedIn = GoogleSignIn.getLastSignedInAccount(context);
        mFitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE).build();

        client = new GoogleApiClient.Builder(mContext)
                .addApi(Fitness.CONFIG_API).build();
        client.connect();
    }

    /**
     * readValues reads this field when its delayed callback runs, so an import that is already
     * waiting picks up the new id.
     */
    public void setCurrentId(int id){
        mCurrentId = id;
    }

    /**
     * Returns true only if the weight-write permission is already granted. Otherwise it starts
     * sign-in when no account is signed in, then requests permissions, and returns false. Both
     * results come back to the Activity under REQUEST_OAUTH_REQUEST_CODE.
     */
    public boolean hasPermissions(){
        mLastSignedIn = GoogleSignIn.getLastSignedInAccount(mContext);
        if (GoogleSignIn.hasPermissions(mLastSignedIn, mFitnessOptions))
            return true;

        // With no signed-in account, launch the Google sign-in screen with the email scope; its
        // result arrives later in the Activity's onActivityResult, not in this method.
        if(mLastSignedIn == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).
                    requestEmail().build();


            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mContext.startActivityForResult(signInIntent, REQUEST_OAUTH_REQUEST_CODE);
        }

        if(!GoogleSignIn.hasPermissions(mLastSignedIn, mFitnessOptions))
            GoogleSignIn.requestPermissions(mContext, REQUEST_OAUTH_REQUEST_CODE, mLastSignedIn, mFitnessOptions);

        // Reached whenever a screen was launched above; the caller learns the outcome only through
        // onActivityResult.
        return false;
    }

    /**
     * Returns true as soon as the insert has started; whether the Fit write succeeds is only
     * logged by insertData.
     */
    public boolean setWeight(double weight) {
        insertData(weight);
        return true;
    }

    private DataSet createFitnessDataSet(double weight){
        Log.i(TAG, "Creating a new data insert request.");


        // The end is now and the start is one hour earlier, so a call at 10:30 stores the reading
        // over 9:30–10:30.
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = cal.getTimeInMillis();



        DataSource dataSource =
                new DataSource.Builder()
                        .setAppPackageName(mContext)
                        .setDataType(DataType.TYPE_WEIGHT)
                        .setStreamName(TAG + " - step count")
                        .setType(DataSource.TYPE_RAW)
                        .build();
        Log.i(TAG, String.valueOf(weight));
        DataSet dataSet = DataSet.create(dataSource);
        DataPoint dataPoint =
                dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // Fit stores this field as a float, so the double is narrowed to the nearest float value.
        dataPoint.getValue(Field.FIELD_WEIGHT).setFloat((float)weight);
        dataSet.add(dataPoint);
        return dataSet;
    }

    /**
     * Field order matters: insertWeighing and readValues reach fields 0–6 by position (bodyFat,
     * bodyWater, muscleMass, bones, bmr, amr, bmi), while weight, added last, is reached through
     * Field.FIELD_WEIGHT.
     */
    private DataTypeCreateRequest getRequest(){
        return new DataTypeCreateRequest.Builder()
                .setName("com.melrobex.sencorhealth.weighing")
                .addField("bodyFat",Field.FORMAT_FLOAT).addField("bodyWater",Field.FORMAT_FLOAT)
                .addField("muscleMass",Field.FORMAT_FLOAT).addField("bones",Field.FORMAT_FLOAT)
                .addField("bmr",Field.FORMAT_INT32).addField("amr",Field.FORMAT_INT32)
                .addField("bmi",Field.FORMAT_FLOAT).addField(Field.FIELD_WEIGHT)
                .build();
    }

    public void insertWeighing(Weighing weighing){
        // If the client has not finished connecting, the weighing is dropped with no callback and
        // no log.
        if(!client.isConnected()) return;
        Fitness.ConfigApi.createCustomDataType(client, getRequest()
                ).setResultCallback(new ResultCallback<DataTypeResult>() {
            @Override
            public void onResult(@NonNull DataTypeResult dataTypeResult) {
                DataType dataType = dataTypeResult.getDataType();
                // When the result carries no data type, nothing is written.
                if(dataType == null) return;

                DataSource dataSource = new DataSource.Builder()
                        .setDataType(dataType)
                        .setAppPackageName(mContext)
                        .setType(DataSource.TYPE_RAW).build();

                Calendar cal = Calendar.getInstance();
                cal.setTime(weighing.getDate());

                // Start and end are both the weighing's date, giving a zero-length interval;
                // readValues later rebuilds a Date from this point's timestamp and matches on it.
                DataPoint dataPoint = DataPoint.
                        create(dataSource).setTimeInterval(cal.getTimeInMillis(),
                        cal.getTimeInMillis(), TimeUnit.MILLISECONDS);


                // Indexes 0–6 follow the addField order in getRequest; bmr and amr are set as ints
                // and the rest as floats.
                dataPoint.getValue(dataTypeResult.getDataType().getFields().get(0))
                        .setFloat((float)weighing.getBodyFat());
                dataPoint.getValue(dataTypeResult.getDataType().getFields().get(1))
                        .setFloat((float)weighing.getBodyWater());
                dataPoint.getValue(dataTypeResult.getDataType().getFields().get(2))
                        .setFloat((float)weighing.getMuscleMass());
                dataPoint.getValue(dataTypeResult.getDataType().getFields().get(3))
                        .setFloat((float)weighing.getBones());
                dataPoint.getValue(dataTypeResult.getDataType().getFields().get(4))
                        .setInt(weighing.getBmr());
                dataPoint.getValue(dataTypeResult.getDataType().getFields().get(5))
                        .setInt(weighing.getAmr());
                dataPoint.getValue(dataTypeResult.getDataType().getFields().get(6))
                        .setFloat((float)weighing.getBmi());
                dataPoint.getValue(Field.FIELD_WEIGHT).setFloat((float)weighing.getWeight());
                DataSet dataSet = DataSet.create(dataSource);
                dataSet.add(dataPoint);

                // Uses the account cached in mLastSignedIn; the outcome is only logged and never
                // reported to the caller.
                Fitness.getHistoryClient(mContext, mLastSignedIn)
                        .insertData(dataSet)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.i(TAG, "Data insert was successful!");
                                } else {
                                    Log.e(TAG, "There was a problem inserting the dataset.",
                                            task.getException());
                                }
                            }
                        });
            }});
    }
    /**
     * Writes the one-hour weight data set and returns the insert task, which setWeight ignores.
     */
    private Task<Void> insertData(double weight){
        DataSet dataSet = createFitnessDataSet(weight);

        return Fitness.getHistoryClient(mContext, mLastSignedIn)
                .insertData(dataSet)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "Data insert was successful!");
                        } else {
                            Log.e(TAG, "There was a problem inserting the dataset.",
                                    task.getException());
                        }
                    }
                });
    }

    public void readValues(){
        if(client != null)
            client.connect();
        // The account is fetched only if none is cached, so a sign-in completed after construction
        // is picked up here.
        if(mLastSignedIn == null)
            mLastSignedIn = GoogleSignIn.getLastSignedInAccount(mContext);

        // Give the API client time to connect before querying
        new Handler().postDelayed(() -> {
                    // Asking for the custom type again yields the DataType object that the read
                    // request needs.
                    Fitness.ConfigApi.createCustomDataType(
                            client, getRequest()).setResultCallback(dataTypeResult -> {
                                if(dataTypeResult.getDataType() == null) return;
                                Calendar calendar = Calendar.getInstance();
                                // The read window starts in 1970 and ends now, so it covers all
                                // stored points of the custom type.
                                calendar.set(1970, 1, 1);
                                long startTime = calendar.getTimeInMillis();
                                // enableServerQueries lets the read include data kept on the Fit
                                // server, not only data on the device.
                                DataReadRequest readRequest =
                                        new DataReadRequest.Builder().
                                                read(dataTypeResult.getDataType())
                                                .setTimeRange(startTime,
                                                        Calendar.getInstance().getTimeInMillis(),
                                                        TimeUnit.MILLISECONDS)
                                                .enableServerQueries()
                                                .build();

                                // This listener is bound to the Activity, so it is removed if the
                                // Activity stops before the read ends.
                                Fitness.getHistoryClient(mContext, mLastSignedIn)
                                        .readData(readRequest)
                                        .addOnCompleteListener(mContext, task -> {
                                            // A failed read is dropped silently, with no log.
                                            if(!task.isSuccessful()) return;
                                            List<DataSet> dataSets = task.getResult().getDataSets();

                                            List<Weighing> googleFitWeighingsLast =
                                                    new ArrayList<>();

                                            for(DataSet dataSet : dataSets) {
                                                for (DataPoint dp : dataSet.getDataPoints()) {
                                                    // Each data point becomes one Weighing for the
                                                    // current user. The third argument is always -1.0,
                                                    // and the point's timestamp in milliseconds becomes
                                                    // its date.
                                                    googleFitWeighingsLast.add(new Weighing(
                                                            mCurrentId,
                                                            dp.getValue(Field.FIELD_WEIGHT).asFloat(),
                                                            -1.0,
                                                            dp.getValue(dp.getDataType().getFields().get(0)).asFloat(),
                                                            dp.getValue(dp.getDataType().getFields().get(1)).asFloat(),
                                                            dp.getValue(dp.getDataType().getFields().get(2)).asFloat(),
                                                            dp.getValue(dp.getDataType().getFields().get(3)).asFloat(),
                                                            dp.getValue(dp.getDataType().getFields().get(4)).asInt(),
                                                            dp.getValue(dp.getDataType().getFields().get(5)).asInt(),
                                                            dp.getValue(dp.getDataType().getFields().get(6)).asFloat(),
                                                            new Date(dp.getTimestamp(TimeUnit.MILLISECONDS))));
                                                }
                                            }
                                            // mContext must implement LifecycleOwner, or the casts
                                            // below throw ClassCastException.
                                            LiveData<UserAndWeighings> liveDataUser =
                                                    UserRepository.getInstance(mContext)
                                                            .getUserAndWeighings(mCurrentId);

                                            liveDataUser.observe((LifecycleOwner)mContext, userAndWeighings -> {
                                                // Removing the observer on the first emission makes
                                                // this a one-time comparison, so later database
                                                // changes, including the inserts below, do not
                                                // re-run the loop.
                                                liveDataUser.removeObservers((LifecycleOwner)mContext);
                                                // If no stored user exists for mCurrentId, nothing
                                                // is imported.
                                                if(userAndWeighings == null)
                                                    return;
                                                // A Fit weighing is inserted only when no stored
                                                // weighing has exactly the same Date, down to the
                                                // millisecond. For example, 08:00:00.000 stored and
                                                // 08:00:00.001 from Fit gives a second copy. Fit
                                                // entries are not checked against each other, and
                                                // the stored list is not updated as inserts happen.
                                                for(Weighing w : googleFitWeighingsLast){
                                                    boolean notFound = true;
                                                    for(Weighing w1 :userAndWeighings.weighings){
                                                        if(w.getDate().equals(w1.getDate())){
                                                            notFound = false;
                                                            break;
                                                        }
                                                    }
                                                    if(notFound)
                                                        UserRepository.getInstance(mContext).insertWeighing(w);
                                                }
                                            });
                                        });
            });
        }, 5000);
    }
}
