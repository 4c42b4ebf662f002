/*
 * Keeps the RoadRunnerService running from a WorkManager job. When the service's static
 * isServiceRunning flag is false, the worker tries to start it as a foreground service. When the
 * flag is true, it asks the service to leave the foreground, but only if no call is in progress
 * and the service's isForeground flag is set. Both flags are static fields owned by
 * RoadRunnerService and are read without locking.
 */
package com.albebex.wireless.activation.roadrunner.worker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;

public class DRAliveWorker extends Worker {
    /**
     * Held for system-service lookups and for building the service Intent.
     */
    private final Context context;


    public static final String TAG = "DRAliveWorker";

    public DRAliveWorker(@NonNull Context context, @NonNull WorkerParameters workerParams){
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        DLog.d(TAG,"DR run status : " + RoadRunnerService.isServiceRunning);
        if(!RoadRunnerService.isServiceRunning) {
            // From Android Q on, a background-restricted app returns failure before any start is
            // attempted, and WorkManager does not retry a failed result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null && activityManager.isBackgroundRestricted()) {
                    // Unable to start service
                    DLog.d(TAG, "App is restricted from starting activities in the background.");
                    return Result.failure();
                }
            }

            Intent serviceIntent = new Intent(context, RoadRunnerService.class);

            // Each of the three catches only logs the error, so a failed start still reaches the
            // success return below and the worker asks for no retry.
            try {
                context.startForegroundService(serviceIntent);
                DLog.d(TAG, "Service started successfully.");
            } catch (SecurityException e) {
                DLog.d(TAG, "SecurityException: Unable to start service - " + e.getMessage());
            } catch (IllegalStateException e) {
                DLog.d(TAG, "IllegalStateException: Unable to start service - " + e.getMessage());
            } catch (Exception e) {
                DLog.d(TAG, "Exception: Failed to start service - " + e.getMessage());
            }
        }
        else{
            // The service is moved out of the foreground only when both hold: the call state reads
            // idle and the service is currently in the foreground.
            if(this.callStateIdle() && RoadRunnerService.isForeground){
                RoadRunnerService.moveDRServiceToBackground();
            }
        }
        return Result.success();
    }

    /**
     * Below API 31 the query is skipped and state keeps its initial 0, which is
     * TelephonyManager.CALL_STATE_IDLE, so on those versions this always reports idle.
     */
    private boolean callStateIdle(){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            state = telephonyManager.getCallStateForSubscription();
        }
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }
        return false;
    }
}
