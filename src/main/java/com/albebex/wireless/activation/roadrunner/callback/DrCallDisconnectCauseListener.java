package com.albebex.wireless.activation.roadrunner.callback;

import android.telephony.DisconnectCause;
import android.telephony.TelephonyCallback;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.util.CallUtil;

/**
 * Hands the telephony disconnect cause of the tracked call to CallUtil, which keeps it beside the
 * IMS cause for the call's verdict.
 */
public class DrCallDisconnectCauseListener extends TelephonyCallback implements TelephonyCallback.CallDisconnectCauseListener {
    private static final String TAG = "CallDisconnectCauseListener";

    @Override
    public void onCallDisconnectCauseChanged(int disconnectCause, int preciseDisconnectCause) {
        String disconnectCauseTag = DisconnectCause.toString(disconnectCause).toLowerCase();
        DLog.d(TAG, "onCallDisconnectCauseChanged: code: " + disconnectCause + " Reason: " + disconnectCauseTag
                + " precise: " + preciseDisconnectCause);
        CallUtil.passCallDisconnectCauseInfo(disconnectCause, disconnectCauseTag);
    }
}
