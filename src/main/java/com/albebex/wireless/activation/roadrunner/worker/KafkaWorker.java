/*
 * Sends one JSON event string to Kafka through KafkaUtil and asks WorkManager to retry while the
 * response is not HTTP 200. It tracks retries per worker id in a static map and gives up once
 * KafkaUtil.MAX_RETRY_LIMIT is reached. Input data supplies the payload, the mode flag and a
 * string-resource id for the topic.
 */
package com.albebex.wireless.activation.roadrunner.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.R;
import com.albebex.wireless.activation.roadrunner.util.KafkaUtil;
import com.albebex.wireless.activation.utils.CredentialsManager;

import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class KafkaWorker extends Worker {

    public static final String TAG_NAME = "KafkaWorker";
    /**
     * Shared by all instances in the process. WorkManager keeps a work request's id across
     * retries, so each entry counts the retries for one request. The map lives only in memory and
     * empties if the process dies.
     */
    private static final ConcurrentHashMap<UUID,Integer> retryMap = new ConcurrentHashMap<>();
    private String jsonString = null;
    private boolean isProd = false;
    private int topic = 0 ;

    public KafkaWorker(@NonNull Context context, @NonNull WorkerParameters workerParams){
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The payload comes from the "call_event" input key. The mode defaults to false, and the
        // topic defaults to the roadrunner_kafka_topic resource id.
        jsonString = getInputData().getString("call_event");
        isProd = getInputData().getBoolean("kafka_mode",false);
        topic = getInputData().getInt("kafka_topic", R.string.roadrunner_kafka_topic);
        return sendData();
    }

    private Result sendData(){
        KafkaUtil.setCredentialManager(CredentialsManager.Companion.getInstance(getApplicationContext()));
        int responseCode = KafkaUtil.send(jsonString,isProd,topic);
        DLog.i(TAG_NAME, "from KafkaWorker WorkerId: " + this.getId() + " response: " + responseCode);
        // With a count of c retries so far, any non-200 response retries while c < MAX_RETRY_LIMIT
        // and then stores c + 1. Once the count reaches the limit, the next failure falls through
        // to success.
        if (responseCode != HttpURLConnection.HTTP_OK && retryMap.getOrDefault(this.getId(), 0) < KafkaUtil.MAX_RETRY_LIMIT) {
            DLog.i(TAG_NAME, "Will Retry for WorkerId: " + this.getId());
            retryMap.put(this.getId(), retryMap.getOrDefault(this.getId(), 0) + 1);
            return Result.retry();
        }
        // Removing the entry on both the give-up path and the success path keeps the map from
        // growing with finished requests.
        retryMap.remove(this.getId());
        return Result.success();
    }
}
