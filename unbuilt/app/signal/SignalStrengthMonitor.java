/*
 * Keeps the latest SignalStrength and its arrival time for each subscription id, filled by
 * SignalStrengthListener callbacks. start must run once before any read: it creates the map,
 * listens on the default TelephonyManager under id -1, then on a per-subscription manager for each
 * active id. getSignalStrength reads the -1 entry. All map access is synchronized on this object.
 */
package app.signal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Date;

public final class SignalStrengthMonitor {
    private SparseArray strengthsBySubscription;

    public final synchronized SignalStrengthSnapshot getSignalStrength() {
        // Before the first callback the entry is null and an empty snapshot is returned; before
        // start the map itself is null.
        Pair<SignalStrength, Date> entry = this.getStrengthEntry(-1);
        if (entry == null) {
            return new SignalStrengthSnapshot();
        }
        return new SignalStrengthSnapshot(entry.first);
    }

    public final synchronized Pair getStrengthEntry(int subscriptionId) {
        return (Pair<SignalStrength, Date>) this.strengthsBySubscription.get(subscriptionId);
    }

    protected final synchronized void putStrength(int subscriptionId, SignalStrength strength) {
        // append with an existing key replaces that entry, so only the newest reading per id is
        // kept.
        this.strengthsBySubscription.append(subscriptionId, new Pair<>(strength, new Date()));
    }

    public final void start(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, start returns before the map is created, so reads still
        // find it null.
        if (telephonyManager == null) {
            return;
        }

        synchronized (this) {
            // A second start throws; a start that returned early above does not count.
            if (this.strengthsBySubscription != null) {
                throw new IllegalStateException("Already listening");
            }
            this.strengthsBySubscription = new SparseArray<Pair<SignalStrength, Date>>();
        }
        telephonyManager.listen(new SignalStrengthListener(this, -1), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        if (subscriptionManager == null) {
            return;
        }
        SparseIntArray subscriptionIds = SubscriptionIds.activeIds(subscriptionManager);
        // Subscription ids are read from the keys of the SparseIntArray, not its values.
        for (int j = 0; j < subscriptionIds.size(); j++) {
            int subscriptionId = subscriptionIds.keyAt(j);
            telephonyManager.createForSubscriptionId(subscriptionId).listen(new SignalStrengthListener(this, subscriptionId), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }
}
