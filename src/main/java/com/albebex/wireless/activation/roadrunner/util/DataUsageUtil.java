/*
 * Builds per-interval network usage reports and answers last-24-hour usage queries.
 * getTrafficStatsDataUsage reads the cumulative TrafficStats byte counters and turns them into
 * deltas using the totals kept from its previous call. It also credits time to the wifi or
 * cellular network that is currently connected, and merges in the seconds added by
 * updateTimeSpentOnWifi and updateTimeSpentOnCellular. It returns the interval figures as JSON and
 * then resets the interval seconds. All of this state is static and shared across calls. The
 * 24-hour methods query NetworkStatsManager for whichever of the two networks is the active one.
 */
package com.albebex.wireless.activation.roadrunner.util;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.telephony.SubscriptionInfo;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of cellular and wifi data usage and of the time spent on each network.
 * The last-24-hours queries use the network stats manager; the periodic report uses the traffic stats api.
 */


public class DataUsageUtil {

    private static final String TAG = "DataUsageUtility";
    /**
     * The current* fields hold the byte delta of the latest report. The prev* fields hold the
     * cumulative totals read by the previous report, so the first report's delta is the whole
     * total counted so far.
     */
    private static long currentCellDataUsage;
    private static long prevCellDataUsage;
    private static long currentWifiDataUsage;
    private static long prevWifiDataUsage;
    /**
     * Holds the elapsedRealtime, in milliseconds, of the last report that completed. A value of 0
     * means no report has completed yet, which selects the listener-registration branches below.
     */
    private static long prevWorkerCallTime;
    /**
     * Seconds spent on each network during the current report interval; both are reset after every
     * report that completes.
     */
    private static double timeSpentOnWifiSince;
    private static double timeSpentOnCellularSince;
    /**
     * Running sums of the interval seconds across reports. A runOnce update subtracts the running
     * sum and then clears it.
     */
    private static double timeAccumulatedSinceLastWifiConnection;
    private static double timeAccumulatedSinceLastCellularConnection;
    /**
     * Threshold in seconds or megabytes; smaller values, negative ones included, are stored or
     * reported as 0.
     */
    private static double epsilon = 0.001;

    public static long getDataUsageDurationInLast24Hrs(Context context, String networkType){
        long currentTime = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
        long dayInMillis = 24 * 60 * 60 * 1000;
        long time24HoursAgo = currentTime - dayInMillis;
        long dataDuration = -1;
        int activeMode = -1;
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);

        // Yields -1 when the requested network is not the active one, or when the name is neither
        // "wifi" nor "cellular". Any exception from the query below is caught, and -1 is returned.
        activeMode = getNetworkTypeIfActive(context, networkType);
        try{
            // A null subscriber id is passed, so the summary covers all mobile networks and is not
            // tied to a particular SIM.
            NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(activeMode,null,time24HoursAgo,currentTime);
            // This is the length of the summary bucket's time span, not the time actually spent
            // sending traffic.
            dataDuration = bucket.getEndTimeStamp() - bucket.getStartTimeStamp(); //in miliseconds
        } catch(Exception e){
            DLog.e(TAG, "unable to get " + networkType + " data usage duration!");
        }
        // Integer division truncates: for example, 5,400,000 ms is logged as 90 mins.
        if(dataDuration != -1)
            DLog.d(TAG, "on " + networkType + " data duration: " + dataDuration / (60 * 1000) + " mins");
        else
            DLog.d(TAG, "on " + networkType + " data duration: " + dataDuration);

        return dataDuration;
    }
    public static long getDataUsageInLast24Hrs(Context context, String networkType){
        long currentTime = System.currentTimeMillis();
        long dayInMillis = 24 * 60 * 60 * 1000;
        long time24HoursAgo = currentTime - dayInMillis;
        long usage = -1;
        long packets= -1;
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        int activeMode = getNetworkTypeIfActive(context, networkType);
        try {
            // Same 24-hour window and active-network rule as the duration query.
            NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(activeMode,null,time24HoursAgo, currentTime);
            long rxBytes = bucket.getRxBytes(); //Received
            long txBytes = bucket.getTxBytes(); //Sent

            long rxPackets = bucket.getRxPackets(); //Received
            long txPackets = bucket.getTxPackets(); //Sent

            // Bytes are summed in both directions. The packet count is only logged; -1 is returned
            // on any failure.
            usage = rxBytes + txBytes;
            packets = rxPackets + txPackets;
        } catch(Exception e){
            DLog.e(TAG, "unable to get " + networkType + " data usage!");
        }

        if(usage != -1) {
            DLog.d(TAG, "on " + networkType + " data usage: " + usage + " Bytes");
            DLog.d(TAG, "on " + networkType + " data usage: " + packets + " Packets");
        }
        else
            DLog.d(TAG, "on " + networkType + " data usage: " + usage);
        return usage;
    }

    /**
     * get the subscription id of the active SIM in slot 0
     */
    private static int getActiveSubId() {
        SubscriptionInfo subscriptionInfo = CellUtil.subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
        return subscriptionInfo.getSubscriptionId();
    }

    /**
     * Network stats uses network Mode as an input for getting the statistics.
     * Returns the ConnectivityManager.TYPE_* value for the given network type,
     * or -1 if that network is not the active one.
     */
    private static int getNetworkTypeIfActive(Context context, String networkType){
        int dataMode = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities activeNetworkCap = connectivityManager.getNetworkCapabilities(activeNetwork);
        // Only the default active network is inspected, and the match is exact and lowercase.
        if(networkType.equals("wifi")) {
            if (activeNetworkCap != null && activeNetworkCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                dataMode = ConnectivityManager.TYPE_WIFI;
        }
        else if(networkType.equals("cellular")) {
            if(activeNetworkCap != null && activeNetworkCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                dataMode = ConnectivityManager.TYPE_MOBILE;
        }

        return dataMode;
    }

    public static JSONObject getTrafficStatsDataUsage(){
        // These counters are cumulative totals; the code below turns them into per-call deltas.
        long cellRx = TrafficStats.getMobileRxBytes();
        long cellTx = TrafficStats.getMobileTxBytes();
        long totalRx = TrafficStats.getTotalRxBytes();
        long totalTx = TrafficStats.getTotalTxBytes();

        // UNSUPPORTED is replaced by 0 so that the sentinel never enters the sums.
        if(totalRx == TrafficStats.UNSUPPORTED)
            totalRx = 0;
        if(totalTx == TrafficStats.UNSUPPORTED)
            totalTx = 0;

        if(cellRx == TrafficStats.UNSUPPORTED)
            cellRx = 0;
        if(cellTx == TrafficStats.UNSUPPORTED)
            cellTx = 0;
        long totalCellData = cellRx + cellTx;

        //assume this is true: wifi data + cell data = total data
        currentCellDataUsage = totalCellData - prevCellDataUsage;
        prevCellDataUsage = totalCellData;
        long totalData = totalRx + totalTx;
        // Example: total 5,000,000 and cell 2,000,000 give a wifi cumulative of 3,000,000. With a
        // previous wifi cumulative of 2,500,000, the delta is 500,000 bytes.
        currentWifiDataUsage = (totalData - totalCellData) - prevWifiDataUsage;
        prevWifiDataUsage = totalData - totalCellData;

        DLog.d(TAG, "on-cell data usage(MB): " + (currentCellDataUsage / Math.pow(10, 6)) + " on-wifi data usage (MB): " + (currentWifiDataUsage / Math.pow(10, 6)));
        //if no time was recorded for the connected network since the last call, add the time since the last call
        //(minus the time spent on the other network), or since the network listener registration on the first call
        long currentTime =  SystemClock.elapsedRealtime();

        // Example: if the last report was 600,000 ms ago and 120 s were recorded on cellular, wifi
        // is credited 600,000 - 120,000 = 480,000 ms, which is 480 s.
        if(timeSpentOnWifiSince == 0 && RoadRunnerService.networkListener.isWifiConnected && prevWorkerCallTime != 0) {
            if (timeSpentOnCellularSince != 0)//wifi onto cellular
                updateTimeSpentOnWifi((long) (currentTime - prevWorkerCallTime - (timeSpentOnCellularSince * Math.pow(10, 3))), false);
            else //never connected to cellular since the last roadrunner call
                updateTimeSpentOnWifi(currentTime - prevWorkerCallTime, false);
        }
        else if(timeSpentOnWifiSince == 0 && RoadRunnerService.networkListener.isWifiConnected && prevWorkerCallTime == 0){
            // On the first report, time is counted from when the network listener registered.
            updateTimeSpentOnWifi(currentTime - RoadRunnerService.networkListener.registerTime, false);
        }
        if(timeSpentOnCellularSince == 0 && RoadRunnerService.networkListener.isCellularConnected && prevWorkerCallTime != 0) {
            if (timeSpentOnWifiSince != 0) { //cellular onto wifi
                DLog.e(TAG, "time spent of wifi from cell condition: " + timeSpentOnWifiSince);
                updateTimeSpentOnCellular((long) (currentTime - prevWorkerCallTime - (timeSpentOnWifiSince * Math.pow(10, 3))), false);
            }
            else //never connected to wifi since the last roadrunner call
                updateTimeSpentOnCellular(currentTime - prevWorkerCallTime, false);
        }
        else if(timeSpentOnCellularSince == 0 && RoadRunnerService.networkListener.isCellularConnected && prevWorkerCallTime == 0 && !RoadRunnerService.networkListener.isWifiConnected){
            // On the first report, cellular is credited only if wifi is not also connected, so the
            // initial period is not counted for both networks.
            updateTimeSpentOnCellular(currentTime - RoadRunnerService.networkListener.registerTime, false);
        }
        // These totals are what a later runOnce update subtracts, so seconds already reported are
        // not counted twice.
        timeAccumulatedSinceLastWifiConnection += timeSpentOnWifiSince;
        timeAccumulatedSinceLastCellularConnection += timeSpentOnCellularSince;

        JSONObject dataUsageJson = new JSONObject();
        try {
            double wifiData = (currentWifiDataUsage / Math.pow(10, 6));
            double cellData = (currentCellDataUsage / Math.pow(10, 6)) ;
            // Values under 0.001 MB (1,000 bytes), including negative deltas, are reported as 0.
            wifiData = (wifiData < epsilon) ? 0 : wifiData;
            cellData = (cellData < epsilon) ? 0 : cellData;
            dataUsageJson.put("on_wifi_sec", timeSpentOnWifiSince).put("on_cell_sec", timeSpentOnCellularSince).put("wifi_data_mb", wifiData).put("cell_data_mb", cellData);
        }catch (JSONException e){
            // Returning here skips the reset below, so the interval seconds and prevWorkerCallTime
            // carry over to the next report.
            return null;
        }

        // This becomes the starting point for the next interval's time crediting.
        prevWorkerCallTime = SystemClock.elapsedRealtime();

        //reset cellular and wifi time
        timeSpentOnWifiSince = 0;
        timeSpentOnCellularSince = 0;

        return dataUsageJson;
    }
    public static void updateTimeSpentOnWifi(long timeDiff, boolean runOnce){
        if(runOnce) {
            // Example: a timeDiff of 900,000 ms is 900 s. With 600 s already accumulated, 300 s is
            // added and the accumulator is cleared.
            timeSpentOnWifiSince += (timeDiff) / Math.pow(10, 3) - timeAccumulatedSinceLastWifiConnection;
            timeAccumulatedSinceLastWifiConnection = 0;
        }
        else
            timeSpentOnWifiSince += (timeDiff) / Math.pow(10, 3);
        // Clamps tiny or negative totals to 0.
        timeSpentOnWifiSince = (timeSpentOnWifiSince < epsilon) ? 0 : timeSpentOnWifiSince;
    }
    public static void updateTimeSpentOnCellular(long timeDiff, boolean runOnce){
        if(runOnce) {
            // Same runOnce arithmetic as the wifi version, applied to the cellular counters.
            timeSpentOnCellularSince += (timeDiff) / Math.pow(10, 3) - timeAccumulatedSinceLastCellularConnection;
            timeAccumulatedSinceLastCellularConnection = 0;
        }
        else
            timeSpentOnCellularSince += (timeDiff) / Math.pow(10, 3);
        timeSpentOnCellularSince = (timeSpentOnCellularSince < epsilon) ? 0 : timeSpentOnCellularSince;
    }
}
