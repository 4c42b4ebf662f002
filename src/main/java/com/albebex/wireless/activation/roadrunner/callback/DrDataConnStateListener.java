/*
 * Logs each data-connection change with readable names for the state and network type. While
 * CallUtil reports a call, it adds a handover line when the data link on the IWLAN network type
 * connects or disconnects. It only writes log lines and keeps no state.
 */
package com.albebex.wireless.activation.roadrunner.callback;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.util.CallUtil;

public class DrDataConnStateListener extends TelephonyCallback implements TelephonyCallback.DataConnectionStateListener
{
    private static final String TAG_NAME = "DataConnectionStateListener";
    
    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        DLog.i(TAG_NAME, "Connection State changed: new state " + getDataStateString(state) + " NetworkType: " + getNetworkTypeString(networkType));
        // Both conditions must hold for the handover line: a call in progress and
        // NETWORK_TYPE_IWLAN. Connecting, suspended and other states are ignored even then.
        if((CallUtil.isOnCall()) && networkType == TelephonyManager.NETWORK_TYPE_IWLAN) {
            if(state == TelephonyManager.DATA_CONNECTED || state == TelephonyManager.DATA_DISCONNECTED) {
                DLog.i(TAG_NAME, "NCA H/O detected");
            }
        }

    }
    /**
     * Maps a TelephonyManager data state to a log label. Unlisted values fall back to a label that
     * carries the raw number, so DATA_UNKNOWN (-1) becomes unknown_state_-1.
     */
    private String getDataStateString(int state) {
        switch (state) {
            case TelephonyManager.DATA_CONNECTED:
                return "data_connected";
            case TelephonyManager.DATA_DISCONNECTED:
                return "data_disconnected";
            case TelephonyManager.DATA_CONNECTING:
                return "data_connecting";
            case TelephonyManager.DATA_SUSPENDED:
                return "data_suspended";
            case TelephonyManager.DATA_HANDOVER_IN_PROGRESS:
                return "data_handover_in_progress)";
            case TelephonyManager.DATA_DISCONNECTING:
                return "data_disconnecting";
            default:
                return "unknown_state_" + state;
        }
    }

    /**
     * Names five network types; any other type is logged as code_ followed by its number, so the
     * log still identifies it.
     */
    private String getNetworkTypeString(int networkType) {
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return "edge";
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return "cdma";
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "lte";
        case TelephonyManager.NETWORK_TYPE_IWLAN:
            return "iwlan";
        case TelephonyManager.NETWORK_TYPE_NR:
            return "nr";
        default:
            return "code_" + networkType;

        }
    }
}
