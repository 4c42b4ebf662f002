/*
 * Makes sure the service's shared network listener is registered, then logs a snapshot of cell
 * information. It reads and registers RoadRunnerService's static networkListener, so that
 * service's static state must already exist when the worker runs.
 */
package com.albebex.wireless.activation.roadrunner.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;
import com.albebex.wireless.activation.roadrunner.util.CellUtil;

public class DRScanWorker extends Worker {
    public static final String TAG = "DRScan";
    public DRScanWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork(){
        try {
            if (!RoadRunnerService.networkListener.isRegistered) {
                DLog.d(TAG, "Registering the network callback from worker!");
                RoadRunnerService.registerNetworkCallback(RoadRunnerService.networkListener);
            }
        } catch (Exception e){
            // Attempt counts 0, 1 and 2 ask for a retry. From count 3 on, the error is dropped and
            // the run carries on to logging and success.
            if(getRunAttemptCount() < 3){
                return Result.retry();
            }
        }
        DLog.d(TAG, CellUtil.getAllInfo(true).toString());
        return Result.success();
    }

}
