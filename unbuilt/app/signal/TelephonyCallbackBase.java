/*
 * Abstract TelephonyCallback that also implements DisplayInfoListener; the int constructor
 * argument is ignored.
 */
package app.signal;

import android.telephony.TelephonyCallback;

abstract class TelephonyCallbackBase extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
   private TelephonyCallbackBase() {
   }

   TelephonyCallbackBase(int marker) {
      this();
   }
}
