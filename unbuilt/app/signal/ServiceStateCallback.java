/*
 * Abstract TelephonyCallback whose subclasses must supply onServiceStateChanged from
 * ServiceStateListener.
 */
package app.signal;

import android.telephony.TelephonyCallback;

public abstract class ServiceStateCallback extends TelephonyCallback implements TelephonyCallback.ServiceStateListener {
}
