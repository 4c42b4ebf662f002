/*
 * Joins TelephonyCallback and its CallStateListener so subclasses can receive call state changes.
 */
package app.signal;

import android.telephony.TelephonyCallback;

public abstract class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
}
