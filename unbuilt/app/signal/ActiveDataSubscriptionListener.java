/*
 * Relays each active data subscription id change from PhoneStateListener to the stored Kotlin
 * callback, boxed as an Integer.
 */
package app.signal;

import android.telephony.PhoneStateListener;

import kotlin.jvm.functions.Function1;

public final class ActiveDataSubscriptionListener extends PhoneStateListener {
    final Function1 callback;

    ActiveDataSubscriptionListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onActiveDataSubscriptionIdChanged(int subscriptionId) {
        // The callback's return value is discarded.
        this.callback.invoke(subscriptionId);
    }
}
