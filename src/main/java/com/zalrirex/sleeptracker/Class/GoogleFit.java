/*
 * Connects to the Google Fit history and sessions APIs and, when the app's API checks allow, reads
 * last week's step counts from onCreate. buildFitnessClient is static and takes its context from
 * the static activity field, which onCreate assigns first, so it must not be called before an
 * instance has been created. The client lives in the static mClient, shared by the read in
 * onCreate and by InsertAndVerifyDataTask, which writes a one-hour activity sample built by
 * insertFitnessData. When a connection fails, the failure listener either shows the Play services
 * error dialog or starts an OAuth resolution, guarded by a static flag.
 */
package com.zalrirex.sleeptracker.Class;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

 public class GoogleFit extends Activity {


        /**
         * Points to the most recently created instance; buildFitnessClient uses it as the context
         * for the client builder, the error dialog and the resolution activity.
         */
        public static Activity activity;
    /**
     * Stays null unless buildFitnessClient has been called; the read in onCreate skips a null
     * client, the insert below passes it as is.
     */
    public static GoogleApiClient mClient = null;




     private static final String AUTH_PENDING = "auth_state_pending";
     /**
      * Request code for startResolutionForResult; the resolution activity's result comes back
      * under this code.
      */
     private static final int REQUEST_OAUTH = 1;
     /**
      * Set to true just before a resolution is started and never cleared anywhere in this class,
      * so after the first attempt any later failure that has a resolution is only logged.
      */
     private static boolean authInProgress = false;

     public static boolean _GoogleFitEnabled = false;
     private int SleepingMinutes = 0;



     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         activity = this;
         // Because mClient is static, a client built by an earlier instance remains in place when
         // these checks fail.
         if(API.RecordOnFit() && API.isLoggedIn()){
             buildFitnessClient();
         }

         Calendar cal = Calendar.getInstance();
         Date now = new Date();
         cal.setTime(now);
         long endTime = cal.getTimeInMillis();
         // Subtracting one week gives an exact seven-day range ending now; for example, Wednesday
         // 10:00 back to the previous Wednesday 10:00.
         cal.add(Calendar.WEEK_OF_YEAR, -1);
         long startTime = cal.getTimeInMillis();

         // The pattern holds only day, month and year, so the logged range shows dates without
         // times.
         SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
         Log.i("Range Start: ", "Range Start: " + dateFormat.format(startTime));
         Log.i("Range End:   ", "Range End: " + dateFormat.format(endTime));

         // Sums the step-count deltas within the range and splits the result into one-day buckets.
         final DataReadRequest readRequest = new DataReadRequest.Builder()
                 .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                 .bucketByTime(1, TimeUnit.DAYS)
                 .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                 .build();

         // await blocks the calling thread for up to one minute, so the read runs off the main
         // thread, and only with a built client; the result is not used afterwards.
         if(API.RecordOnFit() && mClient != null) {
             AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                 public void run() {
                     DataReadResult result = Fitness.HistoryApi.readData(mClient, readRequest).await(1, TimeUnit.MINUTES);
                 }
             });
         }

     }

     /**
      * Logs the data type name, then for each point its start and end dates (day precision only)
      * and the value of every field that the point's type declares.
      */
     private void dumpDataSet(DataSet dataSet) {
         Log.i("Data returned for Data type: ", "Data returned for Data type: " + dataSet.getDataType().getName());
         SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");

         for (DataPoint dp : dataSet.getDataPoints()) {
             Log.i("Data point:", "Data point:");
             Log.i("\tType: ", "\tType: " + dp.getDataType().getName());
             Log.i("\tStart: ", "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
             Log.i("\tEnd: ", "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
             for(Field field : dp.getDataType().getFields()) {
                 Log.i("\tField: ", "\tField: " + field.getName() +
                         " Value: " + dp.getValue(field));
             }
         }
     }

     /**
      * Builds a one-hour raw activity-sample data set ending now, with a single point whose
      * activity field is set to 8.
      */
     private DataSet insertFitnessData() {
         Log.i("measure fragment", "Creating a new data insert request");

         Calendar cal = Calendar.getInstance();
         Date now = new Date();
         cal.setTime(now);
         long endTime = cal.getTimeInMillis();
         // Calendar.add rolls the date as needed, so at 00:30 the start becomes 23:30 on the
         // previous day.
         cal.add(Calendar.HOUR_OF_DAY, -1);
         long startTime = cal.getTimeInMillis();

         // A raw source tied to this app's package; its name is "Sleep Tracker" followed directly
         // by the package name, with no separator.
         DataSource dataSource = new DataSource.Builder()
                 .setAppPackageName(this.getPackageName())
                 .setDataType(DataType.TYPE_ACTIVITY_SAMPLE)
                 .setName("Sleep Tracker" + this.getPackageName())
                 .setType(DataSource.TYPE_RAW)
                 .build();

         DataSet dataSet = DataSet.create(dataSource);
         // The single point spans the whole hour from startTime to endTime.
         DataPoint dataPoint = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);

          int activityType = 8 ;
         dataPoint.getValue(Field.FIELD_ACTIVITY).setInt(activityType);
         dataSet.add(dataPoint);

         return dataSet;
     }

     /**
      * Runs the insert on a worker thread because await blocks for up to 30 seconds. A status that
      * is not success logs a message and returns before the success line; an exception is printed
      * and execution continues.
      */
     private class InsertAndVerifyDataTask extends AsyncTask<Void, Void, Void> {
         protected Void doInBackground(Void... params) {

                 DataSet dataSet = insertFitnessData();

                 Log.i("HOME", "Inserting the data set in the History API");
                 try {
                     com.google.android.gms.common.api.Status insertStatus =
                             Fitness.HistoryApi.insertData(mClient, dataSet).await(30, TimeUnit.SECONDS);

                     if (!insertStatus.isSuccess()) {
                         Log.i("HOME", "There was a problem inserting the data set.");
                         return null;
                     }
                 }catch (Exception e){e.printStackTrace();}


                 Log.i("HOME", "Data insert was successful!");



             return null;
         }
     }

     /**
      * Replaces any previous client without disconnecting it, and connects the new one; the scope
      * requested allows reading and writing activity data.
      */
     public static void buildFitnessClient() {
         // Create the Google API Client
         mClient = new GoogleApiClient.Builder(activity)
                 .addApi(Fitness.HISTORY_API)
                 .addApi(Fitness.SESSIONS_API)
                 .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))

                 .addConnectionCallbacks(
                         new GoogleApiClient.ConnectionCallbacks() {

                             // A successful connection is only logged; no read or insert is
                             // started from here.
                             public void onConnected(Bundle bundle) {
                                 Log.i("Measure fragment", " Google Fit Connected!!!");
                             }

                             // Only the two known suspension causes are logged; any other cause
                             // returns without output.
                             public void onConnectionSuspended(int i) {

                                 if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                     Log.i("Measure fragment", " Google Fit  Connection lost.  Cause: Network Lost.");
                                 } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                     Log.i("Measure fragment", " Google Fit  Connection lost.  Reason: Service Disconnected");
                                 }
                             }
                         }

                 )

                 .addOnConnectionFailedListener(
                         new GoogleApiClient.OnConnectionFailedListener() {

                             public void onConnectionFailed(ConnectionResult result) {

                                 Log.i("Measure fragment", "Connection failed. Cause: " + result.toString());
                                 // When the failure has no resolution, Play services supplies an
                                 // error dialog for its code (request code 0), and the method
                                 // stops there.
                                 if (!result.hasResolution()) {

                                     GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
                                     return;
                                 }

                                 // Stops a second resolution from being launched while one is
                                 // already pending.
                                 if (!authInProgress) {
                                     try {
                                         Log.i("Measure fragment", "Attempting to resolve failed connection");
                                         authInProgress = true;
                                         result.startResolutionForResult(activity, REQUEST_OAUTH);
                                     } catch (IntentSender.SendIntentException e) {
                                         Log.e("Measure fragment", "Exception while starting resolution activity", e);
                                     }
                                 }
                             }
                         }
                 )
                 .build();
         // connect returns at once; the result arrives later through the callbacks registered
         // above.
         mClient.connect();
     }


    }
