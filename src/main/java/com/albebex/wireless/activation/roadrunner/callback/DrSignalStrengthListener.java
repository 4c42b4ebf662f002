package com.albebex.wireless.activation.roadrunner.callback;

import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;

import com.albebex.logger.DLog;

public class DrSignalStrengthListener extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener{
    public static final String TAG = "DrSignalStrengthListener";

    // Used to log signal strength less than -110 dBm 5G NR every 10 sec
    private long lastUpdate = -1;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Without service no cell strength is listed, and there is nothing to log.
        if (signalStrength.getCellSignalStrengths().isEmpty()) return;
        CellSignalStrength cellSignalStrength = signalStrength.getCellSignalStrengths().get(0);
        if (cellSignalStrength instanceof CellSignalStrengthNr) {
            if (((CellSignalStrengthNr) cellSignalStrength).getSsRsrp() < -109) {
                long currTimeMillis = System.currentTimeMillis();
                if (lastUpdate == -1 || (currTimeMillis - lastUpdate) > 10000) {
                    lastUpdate = currTimeMillis;
                    DLog.i(TAG, cellSignalStrength.toString());
                }
            }
        }
    }
}
