/*
 * TelephonyCallback that registerListener installs from Android S. It forwards each display-info
 * change unchanged to the wrapped listener.
 */
package app.signal;

import android.telephony.TelephonyDisplayInfo;

final class TelephonyCallbackAdapter extends TelephonyCallbackBase {
   final TelephonyDisplayInfoListener listener;

   @Override
   public final void onDisplayInfoChanged(TelephonyDisplayInfo info) {
      this.listener.onDisplayInfoChanged(info);
   }

   TelephonyCallbackAdapter(TelephonyDisplayInfoListener listener) {
      super(0);
      this.listener = listener;
   }
}
