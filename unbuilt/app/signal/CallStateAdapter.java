/*
 * Forwards legacy PhoneStateListener call state changes to a Kotlin function as the boxed state
 * value and drops the phone number argument.
 */
package app.signal;

import android.telephony.PhoneStateListener;

import kotlin.jvm.functions.Function1;

public final class CallStateAdapter extends PhoneStateListener {
    final Function1 callback;

    CallStateAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        this.callback.invoke(state);
    }
}
