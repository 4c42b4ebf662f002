/*
 * Fills a call event JSON object with Wi-Fi data. It adds the nearby networks from the last scan,
 * reduced to unique SSID;passpoint strings at -85 dBm or stronger, plus the event time and the
 * radio's on/off state. Connection details are added only once the supplicant reports a completed
 * association. The other methods map raw frequency, channel width and Wi-Fi standard codes to
 * readable labels.
 */
package com.albebex.wireless.activation.roadrunner.util;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.albebex.logger.DLog;

import java.time.temporal.ValueRange;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiScanUtil {
    public static String TAG ="WiFiScanUtil";

    public static void addAllWiFiInfo(JSONObject callEventObj, WifiManager wifiManager)
    {
        // Get a list of wi-fi networks that have been successfully scanned.
        List<ScanResult> scanResults = null;
        try {
            // Without the permission, the scan list stays null, so no scan array is added but the
            // connection fields still are.
            scanResults = wifiManager.getScanResults();
        }
        catch (java.lang.SecurityException e)
        {
            DLog.e(TAG, "Missing permissions to read WiFi Scan results");
        }
        try {
            JSONArray jsonArray = new JSONArray();

            JSONArray jsonDupArray = new JSONArray();
            // holds every added entry so duplicates are skipped
            Set<String> allEntries = new HashSet<>();


            // When the scan list is null or empty, the wifi_scan_result key is not added at all.
            if (scanResults != null && scanResults.size() > 0) {

                int i = 0;
                String entry = null;
                for (ScanResult scanResult : scanResults){
                    // Example entry: "HomeNet;yes" for a passpoint network or "HomeNet;no"
                    // otherwise. Several access points with the same SSID collapse to the first
                    // qualifying one.
                    entry = scanResult.SSID;

                    if (scanResult.isPasspointNetwork()) {
                        entry += ";yes";
                    } else {
                        entry += ";no";
                    }

                    // Results weaker than -85 dBm are dropped. A result equal to an entry added
                    // so far is skipped.
                    if(scanResult.level>=-85&&!allEntries.contains(entry)){
                        // i counts only the entries added, so put(i, ...) appends in scan order
                        // with no gaps.
                        jsonArray.put(i, entry);
                        i++;
                        allEntries.add(entry);
                    }
                }

                // Added even when every result was filtered out, which gives an empty array.
                callEventObj.put("wifi_scan_result", jsonArray);
            }
        } catch (JSONException e) {
            DLog.e(TAG, "JSON Exception creating SSID array");
        }
        try {
            callEventObj.put("event_time", System.currentTimeMillis());

            if (wifiManager.isWifiEnabled()){
                callEventObj.put("wifi_enabled","on");
            } else{
                callEventObj.put("wifi_enabled","off");
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            DLog.d(TAG, "wifi info object" + wifiInfo.toString());
            callEventObj.put("wifi_state", wifiInfo.getSupplicantState());
            // Fields other than the supplicant state are added only after the association has
            // completed.
            if ( wifiInfo.getSupplicantState() == SupplicantState.COMPLETED){
                try {
                        callEventObj.put("wifi_ssid", wifiInfo.getSSID());
                        callEventObj.put("wifi_rssi", wifiInfo.getRssi()); // dBm
                        DLog.d(TAG, "WI-Fi Band Info:"+wifiInfo.getFrequency());
                        callEventObj.put("wifi_band", getFrequencyString(wifiInfo.getFrequency())); // MHz
                        callEventObj.put("wifi_standard", getWifiStandardString(wifiInfo.getWifiStandard()));
                        callEventObj.put("wifi_max_rx_speed", wifiInfo.getMaxSupportedRxLinkSpeedMbps()+"Mbps");
                        callEventObj.put("wifi_max_tx_speed", wifiInfo.getMaxSupportedTxLinkSpeedMbps()+"Mbps");
                        callEventObj.put("wifi_rx_speed", wifiInfo.getRxLinkSpeedMbps()+"Mbps");
                        callEventObj.put("wifi_tx_speed", wifiInfo.getTxLinkSpeedMbps()+"Mbps");
                } catch ( Exception e){
                    // Fields put before the failure stay in the event.
                    DLog.e(TAG, "Error while adding WiFi Info: " + e.getMessage());
                }

            }
        } catch (JSONException je){
            DLog.e(TAG, "Exception while adding WiFi Data: " + je.toString());
        }
    }

    // Returns the name of the band for the given frequency
    // param int freq represents the device's frequency in MHz
    public static String getFrequencyString(int freq) {
        // ValueRange bounds are inclusive. For example, 2437 gives "2.4GHz", 5180 gives "5GHz",
        // and 2501 to 4999 gives "UNKNOWN".
        java.time.temporal.ValueRange range_24Ghz = java.time.temporal.ValueRange.of(2400, 2500);
        if (range_24Ghz.isValidIntValue(freq)) {
            System.out.println("2.4 MHz Band.");
            return "2.4GHz";
        } else if (java.time.temporal.ValueRange.of(5000, 5999).isValidIntValue(freq)) {
            System.out.println("5GHz band.");
            return "5GHz";
        }
        else if (java.time.temporal.ValueRange.of(6000, 7125).isValidIntValue(freq)) {
            System.out.println("6GHz band" );
            return "6GHz";
        }
        else if (java.time.temporal.ValueRange.of(57000, 66000).isValidIntValue(freq)) {
            System.out.println("60GHz band" );
            return "60GHz";
        }
        else {
            return "UNKNOWN";
        }
    }

    /*
     * Constants for supported channel bandwidth (ScanResult#channelWidth):
     * CHANNEL_WIDTH_20MHZ, CHANNEL_WIDTH_40MHZ, CHANNEL_WIDTH_80MHZ, CHANNEL_WIDTH_160MHZ,
     * CHANNEL_WIDTH_80MHZ_PLUS_MHZ, CHANNEL_WIDTH_320MHZ
     */

    public static String getChannelBandwidth(int width) {
        // Maps ScanResult channel width codes to labels; unknown codes give "UNKNOWN".
        switch (width) {
            case ScanResult.CHANNEL_WIDTH_20MHZ: return "20 MHZ";
            case ScanResult.CHANNEL_WIDTH_40MHZ: return "40 MHZ";
            case ScanResult.CHANNEL_WIDTH_80MHZ: return "80 MHZ";
            case ScanResult.CHANNEL_WIDTH_160MHZ: return "160 MHZ";
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ: return "80MHZ + 80MHZ";
            case ScanResult.CHANNEL_WIDTH_320MHZ: return "320 MHZ";
            default: return "UNKNOWN";
        }
    }


/*
    WifiManager.WIFI_STANDARD_UNKNOWN	An Unknown Wi-Fi standard.
    WifiManager.WIFI_STANDARD_LEGACY	IEEE 802.11a, 802.11b, 802.11g
    WifiManager.WIFI_STANDARD_802_11_N	IEEE 802.11n
    WifiManager.WIFI_STANDARD_802_11_AC	IEEE 802.11ac
    WifiManager.WIFI_STANDARD_802_11_AX	IEEE 802.11ax
    WifiManager.WIFI_STANDARD_802_11_AD	IEEE 802.11ad
    WifiManager.WIFI_STANDARD_802_11_BE	IEEE 802.11be
 */
    public static String getWifiStandardString(int wifiStandard) {
        // Called with the value of WifiInfo.getWifiStandard(); any code not listed gives
        // "UNKNOWN".
        switch (wifiStandard) {
            case ScanResult.WIFI_STANDARD_LEGACY: return "802.11a/b/g";
            case ScanResult.WIFI_STANDARD_11N: return "802.11n";
            case ScanResult.WIFI_STANDARD_11AC: return "802.11ac";
            case ScanResult.WIFI_STANDARD_11AX: return "802.11ax";
            case ScanResult.WIFI_STANDARD_11AD: return "802.11ad";
            case ScanResult.WIFI_STANDARD_11BE: return "802.11be";
            default: return "UNKNOWN";
        }
    }



}
