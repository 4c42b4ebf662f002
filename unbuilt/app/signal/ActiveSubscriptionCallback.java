/*
 * Adapts the active data subscription callback to a Kotlin function, passing each new subscription
 * id to it as a boxed Integer.
 */
package app.signal;

import kotlin.jvm.functions.Function1;

public final class ActiveSubscriptionCallback extends ActiveDataSubscriptionCallback {
    final Function1 callback;

    ActiveSubscriptionCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onActiveDataSubscriptionIdChanged(int subscriptionId) {
        this.callback.invoke(subscriptionId);
    }
}
