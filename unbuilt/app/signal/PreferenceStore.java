/*
 * Reads and writes typed values in the SharedPreferences that SettingsStorage returns for its
 * static context, which must be set before any call. It also stores the device's local IPv4
 * addresses and a cached last location there. Setters use commit, which writes synchronously and
 * blocks the caller until it finishes. Getters read the live preferences on each call. The Safe
 * variants and getStringSet turn a ClassCastException, raised when a key holds another type, into
 * a log entry and the default value.
 */
package app.signal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.regex.Pattern;

public final class PreferenceStore implements NetworkAddressSource {
    public final String fetchLocalInetAddress() {
        // Capacity 15 fits exactly one dotted address such as 255.255.255.255.
        StringBuilder addresses = new StringBuilder(15);
        try {
            Enumeration<NetworkInterface> intEnum = NetworkInterface.getNetworkInterfaces();
            while (intEnum.hasMoreElements()) {
                Enumeration<InetAddress> addrEnum = intEnum.nextElement().getInetAddresses();
                while (addrEnum.hasMoreElements()) {
                    InetAddress inetAddress = addrEnum.nextElement();
                    // collect non-loopback IPv4 addresses only
                    if (!inetAddress.getHostAddress().equalsIgnoreCase(InetAddress.getLocalHost().getHostAddress())
                            && Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$").matcher(inetAddress.getHostAddress()).matches()) {
                        if (addresses.length() > 0) {
                            addresses.append(", ");
                        }
                        addresses.append(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (UnknownHostException unknownHostException) {
            // Either exception ends the scan, and "unknown" is appended to whatever text was
            // gathered so far.
            addresses.append("unknown");
            Log.e("SettingsDb", unknownHostException.getMessage());
        } catch (SocketException socketException) {
            addresses.append("unknown");
            // A SocketException message can be null, so its toString is logged instead.
            Log.e("SettingsDb", socketException.getMessage() != null ? socketException.getMessage() : socketException.toString());
        }
        // If no address qualified and no error occurred, the result is null; putString with a null
        // value removes LocalInetAddress from the preferences.
        String localAddress = addresses.length() > 0 ? addresses.toString() : null;
        SharedPreferences pref = SettingsStorage.getPreferences(SettingsStorage.context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LocalInetAddress", localAddress);
        editor.commit();
        return localAddress;
    }

    public final void setString(String key, String value) {
        SharedPreferences userSettings = SettingsStorage.getPreferences(SettingsStorage.context);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public final CachedLocation getLocationCache() {
        CachedLocation locationCacheContainer = null;
        Context context = SettingsStorage.context;
        CachedLocation locationCache = new CachedLocation();
        // The source is read from the prefix plus _source: a stored 1 maps to 3, a stored 0 maps
        // to 2, and -1, a missing key or any other value maps to 1.
        switch (SettingsStorage.getPreferences(context).getInt(String.format("%s_source", "backgroundReportsLastCreateLatitude:LatLon"), -1)) {
            default:
                locationCache.source = 1;
                break;
            case 1:
                locationCache.source = 3;
                break;
            case 0:
                locationCache.source = 2;
                break;
        }
        // Each field lives under the prefix plus a suffix, e.g.
        // backgroundReportsLastCreateLatitude:LatLon_lat, and -1 serves as the missing value.
        locationCache.latitude = SettingsStorage.getPreferences(context).getFloat(String.format("%s_lat", "backgroundReportsLastCreateLatitude:LatLon"), -1.0f);
        locationCache.longitude = SettingsStorage.getPreferences(context).getFloat(String.format("%s_lon", "backgroundReportsLastCreateLatitude:LatLon"), -1.0f);
        // A missing timestamp becomes Date(-1), one millisecond before the epoch, not null.
        locationCache.lastUpdate = new Date(SettingsStorage.getPreferences(context).getLong(String.format("%s_last_update", "backgroundReportsLastCreateLatitude:LatLon"), -1L));
        // The cache is returned unless both coordinates are -1, so a stored latitude of -1 paired
        // with a real longitude is still returned.
        if (locationCache.longitude != -1.0d || locationCache.latitude != -1.0d) {
            locationCacheContainer = locationCache;
        }
        return locationCacheContainer;
    }

    public final void setBoolean(String key, boolean value) {
        SharedPreferences userSettings = SettingsStorage.getPreferences(SettingsStorage.context);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Writes under the same prefix that getLocationCache reads; SettingsStorage.putLocation
     * decides the key layout.
     */
    public final void setLocationCache(CachedLocation locationCache) {
        SettingsStorage.putLocation("backgroundReportsLastCreateLatitude:LatLon", locationCache);
    }

    /**
     * Goes through SettingsStorage.getStringSet rather than getPreferences; a type mismatch is
     * logged and defaultValue is returned.
     */
    public final Set getStringSet(String key, Set defaultValue) {
        try {
            return SettingsStorage.getStringSet(key, defaultValue);
        } catch (ClassCastException classCastException) {
            Logger.log("Settings", "Error retrieving setting: " + key, StringOrEmpty.of(classCastException), 8);
            return defaultValue;
        }
    }

    /**
     * Unlike getStringSafe, the plain getters let ClassCastException through.
     */
    public final String getString(String key, String defaultValue) {
        return SettingsStorage.getPreferences(SettingsStorage.context).getString(key, defaultValue);
    }

    public final boolean getBoolean(String key, boolean defaultVal) {
        return SettingsStorage.getPreferences(SettingsStorage.context).getBoolean(key, defaultVal);
    }

    /**
     * Default comes before key here and in getLong, setInt and setLong, unlike the String and
     * boolean methods.
     */
    public final int getInt(int defaultVal, String key) {
        return SettingsStorage.getPreferences(SettingsStorage.context).getInt(key, defaultVal);
    }

    public final long getLong(long defaultVal, String key) {
        return SettingsStorage.getPreferences(SettingsStorage.context).getLong(key, defaultVal);
    }

    /**
     * True for a key of any type, even one that the typed getters would reject.
     */
    public final boolean contains(String key) {
        return SettingsStorage.getPreferences(SettingsStorage.context).contains(key);
    }

    /**
     * There is no Safe variant, so a key holding a non-float value throws ClassCastException.
     */
    public final float getFloat(String key, float defaultVal) {
        return SettingsStorage.getPreferences(SettingsStorage.context).getFloat(key, defaultVal);
    }

    /**
     * Adds only the ClassCastException fallback to getString, so a key holding an int yields
     * defaultValue and a log entry.
     */
    public final String getStringSafe(String key, String defaultValue) {
        try {
            return this.getString(key, defaultValue);
        } catch (ClassCastException classCastException) {
            Logger.log("Settings", "Error retrieving setting: ".concat(key), StringOrEmpty.of(classCastException), 8);
            return defaultValue;
        }
    }

    public final boolean getBooleanSafe(String key, boolean defaultValue) {
        try {
            return this.getBoolean(key, defaultValue);
        } catch (ClassCastException classCastException) {
            Logger.log("Settings", "Error retrieving setting: ".concat(key), StringOrEmpty.of(classCastException), 8);
            return defaultValue;
        }
    }

    public final void setInt(int value, String key) {
        SharedPreferences userSettings = SettingsStorage.getPreferences(SettingsStorage.context);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public final void setLong(long value, String key) {
        SharedPreferences userSettings = SettingsStorage.getPreferences(SettingsStorage.context);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
