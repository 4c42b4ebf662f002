/*
 * Logs each precise call state change as ringing, foreground and background codes with readable
 * labels. It then passes the three codes to CallUtil with a timestamp. The hand-off runs as a task
 * on an executor shared by every instance of this listener, so the callback itself returns at
 * once.
 */
package com.albebex.wireless.activation.roadrunner.callback;

import android.os.Build;
import android.telephony.PreciseCallState;
import android.telephony.TelephonyCallback;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.util.CallUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrPreciseCallStateListener extends TelephonyCallback implements TelephonyCallback.PreciseCallStateListener {
    private static final String TAG = "PreciseCallStateListener";
    /**
     * Static, so registering several listeners still funnels every hand-off through the same
     * single thread. This class never shuts the executor down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override

    public void onPreciseCallStateChanged(@NonNull PreciseCallState preciseCallState) {
        // These three values are final locals, so the task below captures them as they were at
        // this call.
        int ringingCallState = preciseCallState.getRingingCallState();
        int foregroundCallState = preciseCallState.getForegroundCallState();
        int backgroundCallState = preciseCallState.getBackgroundCallState();
        preciseCallState.getDisconnectCause();
        preciseCallState.getPreciseDisconnectCause();
        DLog.d(TAG, "-----------------\n");
        DLog.d(TAG,"onPreciseCallStateChanged: getRingingCallState()- code: " + ringingCallState + " Reason: " + getPreciseCallStateReason(ringingCallState));
        DLog.d(TAG,"onPreciseCallStateChanged: getForegroundCallState()- code: " + foregroundCallState + " Reason: " + getPreciseCallStateReason(foregroundCallState));
        DLog.d(TAG,"onPreciseCallStateChanged: getBackgroundCallState()- code: " + backgroundCallState + " Reason: " + getPreciseCallStateReason(backgroundCallState));

        // Hand the states over off the callback thread, one at a time and in the order they came
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when the task runs, not when the callback fired, so a
                // backlog on the executor shifts it later.
                CallUtil.passPreciseCallStateInfo(ringingCallState, foregroundCallState, backgroundCallState, System.currentTimeMillis());
            }
        });
    }

    /**
     * Labels are for logging only. Values outside the listed constants print as unknown_code, and
     * the number itself is not included.
     */
    private String getPreciseCallStateReason(int code) {
        switch (code) {
            case PreciseCallState.PRECISE_CALL_STATE_IDLE:
                return "idle";
            case PreciseCallState.PRECISE_CALL_STATE_ACTIVE:
                return "active";
            case PreciseCallState.PRECISE_CALL_STATE_HOLDING:
                return "holding";
            case PreciseCallState.PRECISE_CALL_STATE_DIALING:
                return "dialing";
            case PreciseCallState.PRECISE_CALL_STATE_ALERTING:
                return "alerting";
            case PreciseCallState.PRECISE_CALL_STATE_INCOMING:
                return "incoming";
            case PreciseCallState.PRECISE_CALL_STATE_WAITING:
                return "waiting";
            case PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED:
                return "disconnected";
            case PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING:
                return "disconnecting";
            case PreciseCallState.PRECISE_CALL_STATE_NOT_VALID:
                return "not_valid";
            default:
                return "unknown_code";
        }
    }
}
