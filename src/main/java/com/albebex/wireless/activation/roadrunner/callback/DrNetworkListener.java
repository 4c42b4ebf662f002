/*
 * Tracks whether Wi-Fi or cellular data is up from network callbacks, and reports to DataUsageUtil
 * how long each was used, in milliseconds of SystemClock.elapsedRealtime. Wi-Fi takes precedence:
 * when it comes up, the running cellular interval is reported, and cellular time restarts only
 * after Wi-Fi is lost. Capabilities are read through RoadRunnerService.connectivityManager, which
 * must be set before any callback arrives. A lost network often has no capabilities left, so
 * onLost falls back to polling the active network and to the flags kept here.
 */
package com.albebex.wireless.activation.roadrunner.callback;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;
import com.albebex.wireless.activation.roadrunner.util.DataUsageUtil;

@RequiresApi(api = Build.VERSION_CODES.R)
public class DrNetworkListener extends ConnectivityManager.NetworkCallback {

    private static final String TAG = "DRNetworkCallbackListener";

    /**
     * Start times of the current intervals; each is meaningful only while its matching flag below
     * is true.
     */
    private long cellularStartTime;
    private long wifiStartTime;
    public boolean isCellularConnected;
    public boolean isWifiConnected;
    public boolean isRegistered = false;
    public long registerTime;

    /**
     * @param network: The network object that got available
     */
    @Override
    public void onAvailable(@NonNull Network network) {
        DLog.d(TAG, "Network Callback onAvailable!");
        // get the details of the avaialbe network
        NetworkCapabilities networkCapabilities = RoadRunnerService.connectivityManager.getNetworkCapabilities(network);
        DLog.e(TAG, String.valueOf(networkCapabilities));
        if(networkCapabilities != null) {

            // A network that carries both transports is treated as Wi-Fi, because this check comes
            // first.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                handleWifiConnectivity(true);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                handleCellularConnectivity(true);
            }
        }

    }

    /**
     * @param network: The network object that got lost
     */
    @Override
    public void onLost(@NonNull Network network) {
        DLog.d(TAG, "Network Callback onLost! isCellularConnected- " + isCellularConnected + " isWifiConnected- " + isWifiConnected);
        NetworkCapabilities networkCapabilities = RoadRunnerService.connectivityManager.getNetworkCapabilities(network);

        if(networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                handleWifiConnectivity(false);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                handleCellularConnectivity(false);
            }
        } else {
            // Polls the active network up to three times, two seconds apart, so this callback can
            // block for about six seconds. Only a completed sleep counts toward the limit.
            int timeout = 0; //to break the loop
            while (networkCapabilities==null && timeout <3) {
                try {
                    Thread.sleep(2000);
                    networkCapabilities = RoadRunnerService.connectivityManager.getNetworkCapabilities(RoadRunnerService.connectivityManager.getActiveNetwork());
                    timeout++;
                } catch (InterruptedException interruptedException) {}
            }
            if(networkCapabilities==null)
            {
                // Still unknown: the flags decide which side was lost. Wi-Fi is chosen only when
                // it alone was flagged, and cellular in every other case.
                if (isWifiConnected && !isCellularConnected) {
                    handleWifiConnectivity(false);
                } else { //TODO: case cellular and wifi both were on and wifi lost, what if only wifi was on and cellular lost- assumed that mobile data is ON after that if they were on at first place
                    handleCellularConnectivity(false);
                }
                DLog.e(TAG, "network callback is Null, is connectivityManager null: " + (RoadRunnerService.connectivityManager == null));
            } else {
                // With an active network known, a flagged transport that this network does not
                // carry is taken as the lost one. Wi-Fi is checked first, so cellular is closed
                // only when Wi-Fi was not flagged.
                if (isWifiConnected) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        // do nothing
                    } else
                        handleWifiConnectivity(false);
                } else if (isCellularConnected) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        // do nothing
                    } else
                        handleCellularConnectivity(false);
                }
            }

        }
    }

    /**
     * @param isConnected: set to true if wifi connected, false otherwise
     */
    private void handleWifiConnectivity(boolean isConnected) {
        // Example: cellular comes up at 0 s, and Wi-Fi at 30 s, which reports 30000 ms of
        // cellular. Wi-Fi is lost at 90 s, which restarts cellular timing at 90 s and reports
        // 60000 ms of Wi-Fi.
        if (isConnected) {
            wifiStartTime = SystemClock.elapsedRealtime();
            isWifiConnected = true;
            // Reports the cellular time so far but leaves the cellular flag set, so the Wi-Fi loss
            // branch knows to restart cellular timing.
            handleCellularConnectivityFromWifi();
        } else if (isWifiConnected) {
            if (isCellularConnected) {
                // The cellular interval restarts at the moment Wi-Fi ends, because the time before
                // that was already reported when Wi-Fi came up.
                handleCellularConnectivity(true); // this set variables
            }
            long wifiDuration = SystemClock.elapsedRealtime() - wifiStartTime;
            DataUsageUtil.updateTimeSpentOnWifi(wifiDuration, true);
            DLog.d(TAG, "time spent on Wi-Fi: " + wifiDuration/Math.pow(10,3) + " seconds");
            isWifiConnected = false;
        }
    }

    /**
     * Method to handle cellular connectivity when wifi is connected
     */
    private void handleCellularConnectivityFromWifi() {
        if(isCellularConnected) {
            long cellularDuration = SystemClock.elapsedRealtime() - cellularStartTime;
            DLog.d(TAG, "time spent on Cellular data: " + cellularDuration/Math.pow(10,3) + " seconds");
            DataUsageUtil.updateTimeSpentOnCellular(cellularDuration, true);
        }
    }

    /**
     * @param isConnected: set to true if cellular connected, false otherwise
     */
    private void handleCellularConnectivity(boolean isConnected) {
        if (isConnected) {
            cellularStartTime = SystemClock.elapsedRealtime();
            isCellularConnected = true;
        } else if (isCellularConnected) {
            // While Wi-Fi is up, the cellular interval was already reported when Wi-Fi connected,
            // so only the flag is cleared here.
            if (!isWifiConnected) {
                long cellularDuration = SystemClock.elapsedRealtime() - cellularStartTime;
                DataUsageUtil.updateTimeSpentOnCellular(cellularDuration, true);
                DLog.d(TAG, "time spent on Cellular data: " + cellularDuration/Math.pow(10,3) + " seconds");
            }
            isCellularConnected = false;
        }
    }
}
