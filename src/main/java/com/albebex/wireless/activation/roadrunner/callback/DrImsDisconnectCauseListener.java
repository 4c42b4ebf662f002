/*
 * Turns each IMS call disconnect cause into its numeric code plus a short lowercase tag parsed
 * from the reason's text, and hands both to CallUtil. Null reasons are skipped.
 */
package com.albebex.wireless.activation.roadrunner.callback;

import android.telephony.TelephonyCallback;
import android.telephony.ims.ImsReasonInfo;

import com.albebex.wireless.activation.roadrunner.util.CallUtil;

public class DrImsDisconnectCauseListener extends TelephonyCallback implements TelephonyCallback.ImsCallDisconnectCauseListener {
    private static final String TAG = "ImsCallDisconnectCauseListener";

    public void onImsCallDisconnectCauseChanged(ImsReasonInfo imsReasonInfo) {
        if (imsReasonInfo != null) {
            int disconnectCauseCode = imsReasonInfo.getCode();
            String disconnectCauseTag = getImsReasonTag(disconnectCauseCode, imsReasonInfo.toString());
            CallUtil.passImsCallDisconnectCauseInfo(disconnectCauseCode, disconnectCauseTag);
        }
    }

    /**
     * Parsing starts where the code's digits first appear, then keeps the text between the next
     * colon and the next comma, removes whitespace and lowercases it. For example, code 510 with
     * text "... 510 : Call Rejected, ..." gives callrejected. If no comma follows that point,
     * substring throws.
     */
    private String getImsReasonTag(int disconnectCauseCode, String imsReasonInfoString) {
        imsReasonInfoString = imsReasonInfoString.substring(imsReasonInfoString.indexOf(String.valueOf(disconnectCauseCode)));
        String disconnectCauseTag = imsReasonInfoString.substring(imsReasonInfoString.indexOf(":")+1, imsReasonInfoString.indexOf(","));
        return disconnectCauseTag.replaceAll("\\s+", "").toLowerCase();
    }
}
