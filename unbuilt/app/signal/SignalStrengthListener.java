/*
 * Legacy PhoneStateListener bound to one subscription id. It stores each signal strength update in
 * SignalStrengthMonitor under that id; start uses -1 for the default TelephonyManager.
 */
package app.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener {
    private final int subscriptionId;

    final SignalStrengthMonitor collector;

    SignalStrengthListener(SignalStrengthMonitor collector, int subscriptionId) {
        this.collector = collector;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength strength) {
        this.collector.putStrength(this.subscriptionId, strength);
    }
}
