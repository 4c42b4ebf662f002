/*
 * Forwards TelephonyCallback call state changes to a Kotlin function as a boxed int, mirroring
 * CallStateAdapter for the newer callback type.
 */
package app.signal;

import kotlin.jvm.functions.Function1;

public final class CallStateCallbackAdapter extends CallStateCallback {
    final Function1 callback;

    CallStateCallbackAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallStateChanged(int state) {
        this.callback.invoke(state);
    }
}
