/*
 * Static helpers that wrap TelephonyManager queries behind SDK-level checks, so callers get a
 * CallResult instead of calling an API the running platform lacks. Version-gated queries return
 * CallResult.of with the value when the required level is met and CallResult.notSupported
 * otherwise. The device-id and IMEI lookups return a failure on Q and later. Subscription-scoped
 * queries first narrow the manager with createForSubscriptionId. getDataEnabled uses OptionalValue
 * instead and falls back to reflection on older releases. registerListener and unregisterListener
 * choose PhoneStateListener or TelephonyCallback by SDK level and share the handle stored in the
 * listener's registeredCallback field.
 */
package app.signal;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public abstract class TelephonyApi {

   /**
    * Below R this returns notSupported without calling the platform, so callers must handle that
    * case rather than expect a count.
    */
   public static CallResult getActiveModemCount(TelephonyManager manager) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         result = CallResult.of(Integer.valueOf(manager.getActiveModemCount()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult getCardIdForDefaultEuicc(TelephonyManager manager) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Integer.valueOf(manager.getCardIdForDefaultEuicc()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult getPreferredOpportunisticDataSubscription(TelephonyManager manager) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Integer.valueOf(manager.getPreferredOpportunisticDataSubscription()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult getSupportedModemCount(TelephonyManager manager) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         result = CallResult.of(Integer.valueOf(manager.getSupportedModemCount()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   /**
    * Unlike most helpers here, a null manager is accepted and yields an empty OptionalValue; the
    * others dereference manager directly.
    */
   public static OptionalValue getDataEnabled(TelephonyManager manager) {
      OptionalValue result;
      if(manager == null) {
         result = OptionalValue.empty();
      } else if(SdkVersions.current() < Build.VERSION_CODES.O) {
         // Before API 26 the flag is only reachable through the hidden getDataEnabled method
         try {
            Method method = manager.getClass().getDeclaredMethod("getDataEnabled");
            method.setAccessible(true);
            Object enabled = method.invoke(manager);
            // A null or non-Boolean return makes this cast or unboxing throw, and the catch below
            // turns that into an empty result. It does the same for a missing or inaccessible
            // method.
            result = OptionalValue.of((Object)Boolean.valueOf(((Boolean)enabled).booleanValue()));
         } catch (Exception e) {
            result = OptionalValue.empty();
         }
      } else {
         // From O the public isDataEnabled is called directly, with no reflection.
         result = OptionalValue.of((Object)Boolean.valueOf(manager.isDataEnabled()));
      }

      return result;
   }

   public static CallResult isDataCapable(TelephonyManager manager) {
      CallResult result;
      // Needs S; below it the result is notSupported, so a false value always comes from the
      // platform, not from a skipped check.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         result = CallResult.of(Boolean.valueOf(manager.isDataCapable()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult isMultiSimSupported(TelephonyManager manager) {
      CallResult result;
      // The platform method returns an int status code, so this result holds an Integer rather
      // than a Boolean.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Integer.valueOf(manager.isMultiSimSupported()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   /**
    * createForSubscriptionId returns a manager bound to that subscription, so the query reads that
    * SIM's carrier id instead of the default one.
    */
   public static CallResult getSimSpecificCarrierId(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Integer.valueOf(manager.createForSubscriptionId(subscriptionId).getSimSpecificCarrierId()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult getSimSpecificCarrierIdName(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(manager.createForSubscriptionId(subscriptionId).getSimSpecificCarrierIdName());
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   /**
    * Gated through SdkVersions.current rather than Build.VERSION.SDK_INT, like getDataEnabled and
    * the listener helpers.
    */
   public static CallResult getTypeAllocationCode(TelephonyManager manager, int slotIndex) {
      CallResult result;
      if(SdkVersions.current() >= Build.VERSION_CODES.Q) {
         result = CallResult.of(manager.getTypeAllocationCode(slotIndex));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult isDataConnectionAllowed(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         result = CallResult.of(Boolean.valueOf(manager.createForSubscriptionId(subscriptionId).isDataConnectionAllowed()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult isDataRoamingEnabled(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Boolean.valueOf(manager.createForSubscriptionId(subscriptionId).isDataRoamingEnabled()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult isModemEnabledForSlot(TelephonyManager manager, int slotIndex) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         result = CallResult.of(Boolean.valueOf(manager.isModemEnabledForSlot(slotIndex)));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult isRttSupported(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Boolean.valueOf(manager.createForSubscriptionId(subscriptionId).isRttSupported()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   /**
    * No SDK check is made, so this never returns notSupported; it queries the current data network
    * type on every release.
    */
   public static CallResult getDataNetworkType(TelephonyManager manager) {
      return CallResult.of(Integer.valueOf(manager.getDataNetworkType()));
   }

   /**
    * On Q and later no platform call is made, and the result is a failure whose message names the
    * required permission. On older releases each call first reports a RuntimeException to
    * CrashReporter and then returns the id for the slot.
    */
   public static CallResult getDeviceId(TelephonyManager manager, int slotIndex) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.failure(new IllegalStateException("Call requires READ_PRIVILEGED_PHONE_STATE"));
      } else {
         CrashReporter.report(new RuntimeException("getDeviceId deprecated in this api"), new String[0]);
         result = CallResult.of(manager.getDeviceId(slotIndex));
      }

      return result;
   }

   public static CallResult getEquivalentHomePlmns(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         result = CallResult.of(manager.createForSubscriptionId(subscriptionId).getEquivalentHomePlmns());
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   /**
    * Three outcomes: a failure on Q and later, the IMEI for the slot from O up to Q, and
    * notSupported below O.
    */
   public static CallResult getImei(TelephonyManager manager, int slotIndex) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.failure(new IllegalStateException("Call requires READ_PRIVILEGED_PHONE_STATE"));
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         result = CallResult.of(manager.getImei(slotIndex));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult getManufacturerCode(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(manager.createForSubscriptionId(subscriptionId).getManufacturerCode());
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   /**
    * Unconditional, like getPhoneType and getSimOperatorName below: the subscription-bound manager
    * is created and queried whatever the release.
    */
   public static CallResult getNetworkOperatorName(TelephonyManager manager, int subscriptionId) {
      return CallResult.of(manager.createForSubscriptionId(subscriptionId).getNetworkOperatorName());
   }

   public static CallResult getPhoneType(TelephonyManager manager, int subscriptionId) {
      return CallResult.of(Integer.valueOf(manager.createForSubscriptionId(subscriptionId).getPhoneType()));
   }

   public static CallResult getSimOperatorName(TelephonyManager manager, int subscriptionId) {
      return CallResult.of(manager.createForSubscriptionId(subscriptionId).getSimOperatorName());
   }

   /**
    * Device-level queries, so no subscription id is taken and the manager is used as given.
    */
   public static CallResult isHearingAidCompatibilitySupported(TelephonyManager manager) {
      return CallResult.of(Boolean.valueOf(manager.isHearingAidCompatibilitySupported()));
   }

   public static CallResult isVoiceCapable(TelephonyManager manager) {
      return CallResult.of(Boolean.valueOf(manager.isVoiceCapable()));
   }

   public static CallResult isConcurrentVoiceAndDataSupported(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         result = CallResult.of(Boolean.valueOf(manager.createForSubscriptionId(subscriptionId).isConcurrentVoiceAndDataSupported()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult doesSwitchMultiSimConfigTriggerReboot(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Boolean.valueOf(manager.createForSubscriptionId(subscriptionId).doesSwitchMultiSimConfigTriggerReboot()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   /**
    * Gated on S; the manager is narrowed to the subscription first, so the call state reported is
    * that SIM's.
    */
   public static CallResult getCallStateForSubscription(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         result = CallResult.of(Integer.valueOf(manager.createForSubscriptionId(subscriptionId).getCallStateForSubscription()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static CallResult getCarrierIdFromSimMccMnc(TelephonyManager manager, int subscriptionId) {
      CallResult result;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         result = CallResult.of(Integer.valueOf(manager.createForSubscriptionId(subscriptionId).getCarrierIdFromSimMccMnc()));
      } else {
         result = CallResult.notSupported();
      }

      return result;
   }

   public static TelephonyManager getTelephonyManager(Context context) {
      // getSystemService may return null when the service is absent.
      return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
   }

   /**
    * Must follow the same SDK branch that registered the callback. Below S it expects a
    * PhoneStateListener in registeredCallback, and from S a TelephonyCallback.
    */
   public static void unregisterListener(TelephonyManager manager, TelephonyDisplayInfoListener listener) {
      if(SdkVersions.current() < Build.VERSION_CODES.S) {
         Object callback = listener.registeredCallback;
         if(callback instanceof PhoneStateListener) {
            // The field is cleared before the platform call, so a second unregister finds null and
            // is reported instead of unregistering twice.
            listener.registeredCallback = null;
            // LISTEN_NONE stops all events for this PhoneStateListener.
            manager.listen((PhoneStateListener)callback, PhoneStateListener.LISTEN_NONE);
            return;
         }

         // A missing or mismatched callback, including one from a listener that was never
         // registered, is reported to CrashReporter, and the method returns without throwing.
         CrashReporter.report(new IllegalArgumentException("The provided O2TelephonyDisplayInfoListener must contain a PhoneStateListener"), new String[0]);
      } else {
         Object callback = listener.registeredCallback;
         if(callback instanceof TelephonyCallback) {
            listener.registeredCallback = null;
            manager.unregisterTelephonyCallback((TelephonyCallback)callback);
            return;
         }

         CrashReporter.report(new IllegalArgumentException("The provided O2ServiceStateListener must contain a TelephonyCallback"), new String[0]);
      }

   }

   public static void registerListener(TelephonyManager manager, TelephonyDisplayInfoListener listener) {
      Object callback;
      if(SdkVersions.current() < Build.VERSION_CODES.S) {
         callback = new PhoneStateListenerAdapter(listener);
         // Below S the legacy listen API with LISTEN_DISPLAY_INFO_CHANGED delivers updates through
         // PhoneStateListenerAdapter.
         manager.listen((PhoneStateListener)callback, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
      } else {
         // From S a callback needs an Executor; the one from ExecutorFactory.mainThreadExecutor
         // runs the TelephonyCallbackAdapter's notifications.
         Executor executor = ExecutorFactory.mainThreadExecutor();
         callback = new TelephonyCallbackAdapter(listener);
         manager.registerTelephonyCallback(executor, (TelephonyCallback)callback);
      }

      // Stored so unregisterListener can find the platform callback later. A repeat registration
      // replaces the earlier handle, so unregister before registering the same listener again.
      listener.registeredCallback = callback;
   }
}
