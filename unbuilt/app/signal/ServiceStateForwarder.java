/*
 * Receives service-state updates and passes each non-null one to the owning ServiceStateMonitor.
 * Each update is sent with the subscription id and sendToOwner flag fixed at construction.
 */
package app.signal;

import android.telephony.ServiceState;

final class ServiceStateForwarder implements ServiceStateObserver {
   public SignalStateBase telephonyCallback;
   final ServiceStateMonitor owner;
   private final int subscriptionId;
   private final boolean sendToOwner;

   public ServiceStateForwarder(ServiceStateMonitor owner, int subscriptionId, boolean sendToOwner) {
      this.owner = owner;
      this.subscriptionId = subscriptionId;
      this.sendToOwner = sendToOwner;
   }

   public final int getSubscriptionId() {
      return this.subscriptionId;
   }

   @Override
   public final void onServiceStateChanged(ServiceState state) {
      // Null states are dropped here, so the owner never receives a null ServiceState from this
      // forwarder.
      if(state != null) {
         this.owner.onServiceStateChanged(this.subscriptionId, state, this.sendToOwner);
      }

   }
}
