/*
 * Static helpers that read TD-SCDMA, WCDMA and LTE details from a SignalStrength through
 * reflective no-argument calls by method name, wrapping each outcome in a CallResult.
 * ReflectiveCall decides how a missing method or a wrong return type is reported. Most readers
 * expect an Integer, and useOnlyRsrpForLteLevel expects a Boolean. getLevel is the exception: it
 * calls the public method directly and wraps the value in a success result.
 */
package app.signal;

import android.telephony.SignalStrength;

/**
 * Reads SignalStrength values, calling hidden methods by reflection.
 */
public abstract class SignalStrengthReader {
    public static CallResult getTdScdmaDbm(SignalStrength strength) {
        // The empty argument array selects the no-argument method by name.
        return ReflectiveCall.invoke(strength, Integer.class, "getTdScdmaDbm", new Object[0]);
    }

    public static CallResult getTdScdmaLevel(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Integer.class, "getTdScdmaLevel", new Object[0]);
    }

    public static CallResult getTdScdmaAsuLevel(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Integer.class, "getTdScdmaAsuLevel", new Object[0]);
    }

    public static CallResult getWcdmaDbm(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Integer.class, "getWcdmaDbm", new Object[0]);
    }

    public static CallResult getWcdmaLevel(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Integer.class, "getWcdmaLevel", new Object[0]);
    }

    public static CallResult getWcdmaAsuLevel(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Integer.class, "getWcdmaAsuLevel", new Object[0]);
    }

    public static CallResult getWcdmaRscp(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Integer.class, "getWcdmaRscp", new Object[0]);
    }

    public static CallResult getLteRsrpBoost(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Integer.class, "getLteRsrpBoost", new Object[0]);
    }

    public static CallResult useOnlyRsrpForLteLevel(SignalStrength strength) {
        return ReflectiveCall.invoke(strength, Boolean.class, "useOnlyRsrpForLteLevel", new Object[0]);
    }

    public static CallResult getLevel(SignalStrength strength) {
        return CallResult.success(strength.getLevel());
    }

    private static CallResult noSuchMethod(String methodName) {
        return CallResult.failure(new NoSuchMethodException(methodName));
    }
}
