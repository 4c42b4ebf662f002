/*
 * PhoneStateListener that TelephonyApi.registerListener uses below Android S. It passes each
 * TelephonyDisplayInfo change straight to the wrapped listener.
 */
package app.signal;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;

final class PhoneStateListenerAdapter extends PhoneStateListener {
   final TelephonyDisplayInfoListener listener;

   PhoneStateListenerAdapter(TelephonyDisplayInfoListener listener) {
      this.listener = listener;
   }

   @Override
   public final void onDisplayInfoChanged(TelephonyDisplayInfo info) {
      this.listener.onDisplayInfoChanged(info);
   }
}
