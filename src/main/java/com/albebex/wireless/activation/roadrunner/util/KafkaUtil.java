/*
 * Sends JSON call events to a Kafka REST endpoint by way of WorkManager. push2Kafka and
 * push2KafkaArray stamp an upload time on each event and wrap the payload in a record envelope.
 * schedulePush then enqueues one KafkaWorker request for each cluster that kafkaState selects. The
 * requests are gated by battery and by a network constraint derived from the upload option and the
 * current roaming state. send performs the HTTPS POST with Basic authentication to a URL assembled
 * from the credentials manager and string resources. setCredentialManager has to run before send,
 * because URL and auth building dereference that field.
 */
package com.albebex.wireless.activation.roadrunner.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.R;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;
import com.albebex.wireless.activation.roadrunner.worker.KafkaWorker;
import com.albebex.wireless.activation.utils.CredentialsManager;
import com.albebex.wireless.activation.utils.DeviceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KafkaUtil {
    private static final String TAG = "KAFKAUtility";
    private static String response ;
    private static ConnectivityManager connectivityManager;
    private static CredentialsManager credentialsManager;
    public static final int MAX_RETRY_LIMIT = 3;
    /**
     * These are the worker input keys: the serialized payload, a boolean that is true for the prod
     * cluster, and the topic as a string resource id.
     */
    public static final String EXTRA_CALL_EVENT = "call_event";
    public static final String EXTRA_KAFKA_MODE = "kafka_mode";
    public static final String EXTRA_KAFKA_TOPIC = "kafka_topic";

    public static void setCredentialManager(CredentialsManager credentialsManager){
        KafkaUtil.credentialsManager = credentialsManager;
    }

    public static void setConnectivityManager(ConnectivityManager connectivityManager){
        KafkaUtil.connectivityManager = connectivityManager;
    }

    public static void push2Kafka(JSONObject callEvent) {
        // Uses the default topic resource.
        push2Kafka(callEvent, R.string.roadrunner_kafka_topic);
    }
    public static void push2Kafka(JSONObject callEvent, int topicID){
        try {
            // Mutates the caller's object. If the stamp cannot be added, the failure is only
            // logged and the event is still sent.
            callEvent.put("upload_time", System.currentTimeMillis());
            DLog.d(TAG,callEvent.toString());
        } catch (JSONException e) {
            DLog.e(TAG,"unable to add upload request time to call event json!");
        }

        JSONObject records = new JSONObject();
        JSONObject element = new JSONObject();
        try {
            // Envelope shape: {"value": {"type": "JSON", "data": <event>}}, serialized to a string
            // so it can travel as WorkManager string input.
            element.put("type", "JSON").put("data", callEvent);
            records.put("key", null).put("value", element);
        } catch (JSONException e) {
            DLog.e(TAG,"Unable to prep the JSON for Kafka!");
            return;
        }
        schedulePush(records.toString(), topicID);
    }

    /**
     * Pushes a JSON Array of call events; each element gets an upload time and is logged independently.
     * @param callEventArray the call events to push
     */

    public static void push2KafkaArray(JSONArray callEventArray, int topicID){
        try {
            // If an element is not a JSONObject, the exception stops stamping the remaining
            // elements, but the whole array is still sent.
            for(int i=0; i<callEventArray.length(); i++)
            {
                JSONObject callEvent = callEventArray.getJSONObject(i);
                callEvent.put("upload_time", System.currentTimeMillis());
                DLog.d(TAG,callEvent.toString());
            }

        } catch (JSONException e) {
            DLog.e(TAG,"unable to add upload request time to call event json!");
        }

        JSONObject records = new JSONObject();
        JSONObject element = new JSONObject();
        try {
            element.put("type", "JSON").put("data", callEventArray);
            records.put("key", null).put("value", element);
        } catch (JSONException e) {
            DLog.e(TAG,"Unable to prep the JSON for Kafka!");
            return;
        }
        schedulePush(records.toString(), topicID);
    }


    public static void schedulePush(String callEvent,  int topicID){
        WorkManager workManager = WorkManager.getInstance(RoadRunnerService.context);
        // The constraint reflects the roaming state at scheduling time, not at the time the job
        // runs.
        NetworkType networkType = getNetworkConstraint(RoadRunnerService.kafkaUpload);

        // Both the prod and dev requests share these constraints.
        Constraints constraints = new Constraints.Builder().
                setRequiresBatteryNotLow(true).
                setRequiredNetworkType(networkType).build();

        boolean prodKafka = false;
        boolean devKafka = false;

        // 0 selects prod, 1 selects dev and 2 selects both; any other value enqueues nothing.
        if(RoadRunnerService.kafkaState == 0){
            DLog.i(TAG, "Upload to Kafka cluster: Prod");
            prodKafka = true;
        }
        else if(RoadRunnerService.kafkaState == 1){
            DLog.i(TAG, "Upload to Kafka cluster: Dev");
            devKafka = true;
        }
        else if(RoadRunnerService.kafkaState == 2){
            DLog.i(TAG, "Upload to Kafka cluster: Prod & Dev");
            prodKafka = true;
            devKafka = true;
        }
        if(prodKafka) {
            Data.Builder inputData = new Data.Builder();
            inputData.putString(EXTRA_CALL_EVENT, callEvent);
            // true tells the worker to target the prod cluster.
            inputData.putBoolean(EXTRA_KAFKA_MODE, true);
            inputData.putInt(EXTRA_KAFKA_TOPIC, topicID);
            DLog.d(TAG, "created kafka worker");

            WorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(KafkaWorker.class)
                    .setInputData(inputData.build())
                    .setConstraints(constraints)
                    .addTag("KafkaWorker")
                    .build();
            DLog.d(TAG, "from push2kafka, WorkerId : " + myWorkRequest.getId().toString());

            workManager.enqueue(myWorkRequest);
        }

        if(devKafka) {
            Data.Builder inputData = new Data.Builder();
            inputData.putString(EXTRA_CALL_EVENT, callEvent);
            // false tells the worker to target the dev cluster.
            inputData.putBoolean(EXTRA_KAFKA_MODE, false);
            inputData.putInt(EXTRA_KAFKA_TOPIC, topicID);
            DLog.d(TAG, "created kafka worker");

            OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(KafkaWorker.class)
                    .setInputData(inputData.build())
                    .setConstraints(constraints)
                    .addTag("KafkaWorker")
                    .build();

            workManager.enqueue(myWorkRequest);
        }
    }

    /**
     * This code determine the network constraint used for Upload.
     * > Options 0 and 3 are fixed in that the same condition is used even when roaming
     * > Options 1 and 2 are roaming-dependent in that the behavior may be different when roaming
     */
    private static NetworkType getNetworkConstraint(int  uploadOption){
        // Options 0 and 3 return before any roaming lookup is made.
        if( uploadOption==0){
            return NetworkType.UNMETERED;

        }else if( uploadOption==3)
        {
            return NetworkType.CONNECTED;
        }

        // The domestic lookup below runs only for option 1 or an invalid option.
        boolean isInternationalRoaming = DeviceUtil.INSTANCE.isNetworkInternationalRoaming(RoadRunnerService.context);      //international roaming

        if( uploadOption==2)                                         //international roaming constraint
        {
            return isInternationalRoaming ? NetworkType.UNMETERED : NetworkType.CONNECTED;
        }

        boolean isDomesticRoaming = DeviceUtil.INSTANCE.isNetworkDomesticRoaming(RoadRunnerService.context);        //domestic roaming
        if( uploadOption==1)                                         //domestic + international roaming constraint
        {
            // Example: option 1 while domestic roaming returns UNMETERED; when not roaming at all,
            // it returns CONNECTED.
            return (isDomesticRoaming || isInternationalRoaming) ? NetworkType.UNMETERED : NetworkType.CONNECTED;
        }

        //Report default if  uploadOption has invalid value.
        return NetworkType.UNMETERED;
    }
    public static int send(String callEvent, boolean useProdCluster, int topicID)
    {
        int responseCode = -1;

        //POST to Kafka
        URL httpsUrl;

        try {
            // A failure before a status is read returns -1.
            String url = buildUrl(useProdCluster, topicID);
            httpsUrl = new URL( url);
        } catch (MalformedURLException e) {
            DLog.e(TAG, "Malformed, " + e.toString());
            return responseCode;
        }

        HttpsURLConnection urlConnection;
        try {
            urlConnection = (HttpsURLConnection) httpsUrl.openConnection();
        } catch (IOException e) {
            DLog.e(TAG,"OpenConnection, " + e.toString());
            return responseCode;
        }

        try {
            urlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            DLog.e(TAG, "POST, " + e.toString());
            return responseCode;
        }
        urlConnection.setRequestProperty("Content-Type", "application/json");
        // The header carries Base64 of "user:password". NO_WRAP keeps a newline out of the header
        // value.
        urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(buildBasicAuthString(useProdCluster).getBytes(), Base64.NO_WRAP));
        urlConnection.setDoOutput(true);

        try {
            OutputStream os = urlConnection.getOutputStream();
            // getBytes encodes with the platform default charset.
            os.write(callEvent.getBytes());
            os.flush();
            os.close();
        }
        catch (IOException e) {
            DLog.e(TAG,"outputStream, " + e.toString());
            urlConnection.disconnect();
            return responseCode;
        }

        StringBuilder builder = new StringBuilder();
        try {
            // The status code is read before the body. If reading the body throws
            // (HttpURLConnection throws from getInputStream for error statuses), the code is still
            // returned and the logged body is empty.
            responseCode = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String output;
            while ((output = reader.readLine()) != null) {
                builder.append(output);
            }
            reader.close();

        } catch (IOException e) {
            DLog.e(TAG, "Response " + e.toString());
            urlConnection.disconnect();
        }

        DLog.d(TAG, "Kafka Response: code- " + responseCode);
        DLog.d(TAG, "Kafka Response: Full- " + builder.toString());
        return responseCode;
    }

    private static boolean isConnectedToNetworkData() {
        // Requires setConnectivityManager to have been called first.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static String buildUrl(boolean useProdCluster) {
        return buildUrl(useProdCluster, R.string.roadrunner_kafka_topic);
    }
    private static String buildUrl(boolean useProdCluster, int topicID) {
        String url =  "";
        // The base URL is joined directly to "kafka/", so it must end with "/". The result is base
        // + kafka/<version>/clusters/<cluster id>/topics/<topic>/records/.
        url += credentialsManager.getApiKafkaBaseUrl(useProdCluster);
        url += "kafka/";
        url += RoadRunnerService.context.getString(R.string.roadrunner_kafka_cluster_version);
        url += "/";
        url += "clusters/";
        url += useProdCluster ?  RoadRunnerService.context.getString(R.string.roadrunner_kafka_prod_cluster_id) : RoadRunnerService.context.getString(R.string.roadrunner_kafka_test_cluster_id);
        url += "/";
        url += "topics/";
        // topicID is a string resource id and is resolved to the topic name here.
        url += RoadRunnerService.context.getString(topicID);
        url += "/";
        url += "records/";
        return url;
    }

    private static String buildBasicAuthString(boolean useProdCluster) {
        String authString = "";
        // Produces "username:password" for the selected cluster; send Base64-encodes it.
        authString += credentialsManager.getApiKafkaUserName(useProdCluster);
        authString += ":";
        authString += credentialsManager.getApiKafkaPassword(useProdCluster);
        return authString;

    }
}
