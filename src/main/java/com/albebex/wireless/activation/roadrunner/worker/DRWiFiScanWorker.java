/*
 * Builds one JSON object from current cell information, adds the Wi-Fi scan information from
 * WifiManager to it, and pushes it to the Wi-Fi topic through KafkaUtil. The credentials manager
 * is handed to KafkaUtil before the push, and the worker reports success however the push turns
 * out.
 */
package com.albebex.wireless.activation.roadrunner.worker;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.albebex.wireless.activation.R;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;
import com.albebex.wireless.activation.roadrunner.util.CellUtil;
import com.albebex.wireless.activation.roadrunner.util.KafkaUtil;
import com.albebex.wireless.activation.roadrunner.util.WiFiScanUtil;
import com.albebex.wireless.activation.utils.CredentialsManager;

import org.json.JSONObject;

public class DRWiFiScanWorker extends Worker {
    public static final String TAG = "DRWiFiScan";

    public DRWiFiScanWorker(@NonNull Context context, @NonNull WorkerParameters workerParams){
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        final WifiManager wifiManager = (WifiManager) this.getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Set here because the push at the end of doWork goes through KafkaUtil, which must hold a
        // credentials manager by then.
        KafkaUtil.setCredentialManager(CredentialsManager.Companion.getInstance(getApplicationContext()));
        JSONObject cellInfo = CellUtil.getAllInfo(false);
        // Mutates cellInfo in place, so the Wi-Fi data travels in the same object that is pushed.
        WiFiScanUtil.addAllWiFiInfo(cellInfo,wifiManager);
        int scanCount = getInputData().getInt("scanCount",0);
        WorkManager.getInstance(RoadRunnerService.context).getWorkInfosByTag("WIFI_SCAN");
        KafkaUtil.push2Kafka(cellInfo,R.string.roadrunner_kafka_wifi_topic);
        return Result.success();
    }
}
