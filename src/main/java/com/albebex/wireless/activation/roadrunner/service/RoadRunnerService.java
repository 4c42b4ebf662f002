/*
 * Runs a foreground service that collects radio diagnostics. onCreate hands system managers to
 * CellUtil and CallUtil through their static fields and reads the config flags. It then registers
 * telephony callbacks, a network callback and a Wi-Fi scan receiver, each only if its flag is on,
 * and promotes itself to the foreground before scheduling WorkManager jobs in startDR. Static
 * fields (serviceInstance, context, the flags, the listener) let the static helpers start, stop
 * and move the service between foreground and background without a reference to it. onDestroy
 * undoes each registration, and Wi-Fi scan results are kept in SharedPreferences, keyed by
 * location.
 */
package com.albebex.wireless.activation.roadrunner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.R;
import com.albebex.wireless.activation.data.model.DishRoadrunnerConfig;
import com.albebex.wireless.activation.roadrunner.callback.DrCallDisconnectCauseListener;
import com.albebex.wireless.activation.roadrunner.callback.DrDataConnStateListener;
import com.albebex.wireless.activation.roadrunner.callback.DrImsDisconnectCauseListener;
import com.albebex.wireless.activation.roadrunner.callback.DrNetworkListener;
import com.albebex.wireless.activation.roadrunner.callback.DrPreciseCallStateListener;
import com.albebex.wireless.activation.roadrunner.util.CallUtil;
import com.albebex.wireless.activation.roadrunner.util.CellUtil;
import com.albebex.wireless.activation.roadrunner.util.KafkaUtil;
import com.albebex.wireless.activation.roadrunner.util.WiFiScanUtil;
import com.albebex.wireless.activation.roadrunner.worker.DRAliveWorker;
import com.albebex.wireless.activation.roadrunner.worker.DRScanWorker;
import com.albebex.wireless.activation.roadrunner.worker.DRWiFiScanWorker2;
import com.albebex.wireless.activation.utils.CredentialsManager;
import com.albebex.wireless.activation.utils.DeviceUtil;
import com.albebex.wireless.activation.utils.MMAConfigManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RoadRunnerService extends Service {
    private static final String TAG = "RoadRunnerServiceTag";
    public static ConnectivityManager connectivityManager;
    private Notification.Builder notification;
    /**
     * Set in onCreate before the foreground attempt and cleared in onDestroy; stopDR calls
     * stopSelf only while it is true.
     */
    public static boolean isServiceRunning = false;
    /**
     * Lets onStartCommand skip promoting the service again when it is already in the foreground.
     */
    public static boolean isForeground = false;
    /**
     * scanInterval changes only when the config value is 15 or more, the shortest period
     * WorkManager allows for periodic work; until then it keeps its earlier value, which is 0 for
     * a static int that was never set.
     */
    public static int kafkaState, kafkaUpload, scanCount, scanInterval;
    public static boolean enableCallEvents, enableDRScan, enableDRWiFiScan;
    public static final String channelId = "Dish Roadrunner";
    public static final int notificationId = 3001;
    public static DrNetworkListener networkListener;
    /**
     * Created on first network registration and shared by later ones; onDestroy quits it and
     * clears it so the next registration builds a new one.
     */
    private static HandlerThread networkCallbackThread;
    public static RoadRunnerService serviceInstance;
    /**
     * Set in onCreate and never cleared, so stopDR and moveDRServiceToForeground can still reach
     * WorkManager after the service is destroyed.
     */
    public static Context context;
    private TelephonyManager telephonyManager = null;
    private DrPreciseCallStateListener preciseCallStateListener = null;
    private DrImsDisconnectCauseListener imsDisconnectCauseListener = null;
    private DrDataConnStateListener dataConnStateListener = null;
    private DrCallDisconnectCauseListener callDisconnectCauseListener = null;
    private static BroadcastReceiver wifiScanReceiver;
    private WifiManager wifiManager;
    /**
     * Guards onDestroy, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean isWifiReceiverRegistered = false; // To track if the receiver is already registered

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        context = this;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // These managers are handed to CellUtil's static fields; the Wi-Fi receiver below calls
        // CellUtil.getAllInfo.
        CellUtil.telephonyManager = telephonyManager;
        CellUtil.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        CellUtil.subscriptionManager = getSystemService(SubscriptionManager.class);
        CellUtil.xref = DeviceUtil.INSTANCE.getXRefId(getApplicationContext());
        // Both flags come from the same preference file and default to false when the key is
        // absent.
        boolean termsAgreed = getSharedPreferences(context.getString(R.string.dish_preference), MODE_PRIVATE)
                .getBoolean(context.getString(R.string.IS_TERMS_OF_SERVICE_AGREED), false);
        DLog.d(TAG, "TermsAgreed: " + termsAgreed);
        boolean locationToggle = getSharedPreferences(context.getString(R.string.dish_preference), MODE_PRIVATE).
                getBoolean(context.getString(R.string.LOCATION_TOGGLE), false);
        DLog.d(TAG, "LocationToggle: " + locationToggle);
        CallUtil.isTermsAgreed = termsAgreed;
        CellUtil.isCellLocationToggle = locationToggle;
        CallUtil.isLocationToggle = locationToggle;
        // Must run before the checks below, because it sets the enable flags they test.
        readConfig();
        KafkaUtil.setCredentialManager(CredentialsManager.Companion.getInstance(getApplicationContext()));
        KafkaUtil.setConnectivityManager((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        if (enableCallEvents) {
            // Telephony callbacks need API level 31, so on older devices no call events are
            // registered even when they are enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                preciseCallStateListener = new DrPreciseCallStateListener();
                imsDisconnectCauseListener = new DrImsDisconnectCauseListener();
                callDisconnectCauseListener = new DrCallDisconnectCauseListener();
                registerPreciseCallState(preciseCallStateListener);
                registerImsDisconnectCauseCallback(imsDisconnectCauseListener);
                registerCallDisconnectCauseListener(callDisconnectCauseListener);
            }
        }
        if (enableDRScan) {
            networkListener = new DrNetworkListener();
            registerNetworkCallback(networkListener);
        }
        if (enableDRWiFiScan) {
            initWiFiScanReceiver();
            // Register WiFi scan receiver
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            // Above API level 31 the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                context.registerReceiver(wifiScanReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(wifiScanReceiver, intentFilter);
            }
            isWifiReceiverRegistered = true; // Mark as registered
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // IMPORTANCE_LOW keeps the ongoing notification silent.
        NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
        notification = new Notification.Builder(this, channelId)
                .setContentText("Boost Diagnostics running")
                .setContentTitle("Boost Diagnostics")
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.roadrunner_notification);

        // Starting a foreground service can throw IllegalStateException, for example when Android
        // 12 or later refuses a start from the background. In that case the service stops itself
        // and returns early, so startDR does not run and serviceInstance stays null.
        try {
            startForeground(notificationId, notification.build());
            isForeground = true;
            DLog.d(TAG, "Service started in foreground");
        } catch (IllegalStateException e) {
            DLog.e(TAG, "Failed to start foreground service: " + e.getMessage());
            stopSelf();
            return;
        }
        startDR(this);
        DLog.d(TAG, "DR service started!");
        // Set only after a successful foreground start, and cleared in onDestroy. The static
        // helpers test it for null.
        serviceInstance = this;
    }

    private void initWiFiScanReceiver() {
        // On each scan-results broadcast, the receiver starts a new thread that builds one record
        // from cell, location and Wi-Fi data and stores it. This keeps that work off the thread
        // that delivers the broadcast.
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long wifiScanTimestamp = System.currentTimeMillis();
                            DLog.d(TAG, " wifi scans timestamp" + new Date(wifiScanTimestamp));
                            Context applicationContext = context.getApplicationContext();
                            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("WIFI_PREFERENCE", MODE_PRIVATE);
                            // Counts distinct locations, not scans.
                            int scanCount = sharedPreferences.getInt("wifi_scan_count", 0);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            JSONObject scanRecord = CellUtil.getAllInfo(false);
                            // This service's own WiFi manager, set in onCreate before any scan
                            // result can be delivered.
                            WiFiScanUtil.addAllWiFiInfo(scanRecord, wifiManager);
                            try {
                                // getString throws when a key is absent, and the catch below only
                                // logs it, so a record without coordinates is not saved.
                                String latitude = scanRecord.getString("geo_lat");
                                String longitude = scanRecord.getString("geo_long");
                                if ((latitude == null) || (longitude == null)) return;
                                // Coordinates 40.1 and -74.2 give the key "40.1;-74.2".
                                String locationKey = latitude + ";" + longitude;
                                // The count rises only the first time a location is seen, and
                                // later scans there overwrite its record: scans at A, A and then B
                                // leave a count of 2 and two stored records.
                                if (!sharedPreferences.contains(locationKey)) {
                                    scanCount++;
                                    // apply writes in the background, and the second apply on the
                                    // same editor commits both the count and the record.
                                    edit.putInt("wifi_scan_count", (scanCount)).apply();
                                }
                                edit.putString(locationKey, scanRecord.toString()).apply();
                                DLog.d(TAG, "WiFi Scancount: " + scanCount + " WiFi Scandata: " + scanRecord);
                            } catch (Exception e) {
                                DLog.e(TAG, "Error while saving the WiFi Scan Object: " + e);
                            }
                        }
                    });
                    thread.start();
                }
            }
        };
    }

    /**
     * The values go into static fields so that the static helpers such as startDR and
     * registerNetworkCallback read the same flags.
     */
    public void readConfig() {
        DishRoadrunnerConfig config = MMAConfigManager.INSTANCE.getMMAConfig(getApplicationContext()).getDishRoadrunnerConfig();
        kafkaState = config.getKafkaState();
        kafkaUpload = config.getKafkaUpload();
        enableCallEvents = config.getDrCallEventEnabled();
        enableDRScan = config.getDrScanEnabled();
        enableDRWiFiScan = config.getDrWiFiScanEnabled();
        // A configured value of 10 is ignored and the previous interval stays.
        if (config.getScanInterval() >= 15) scanInterval = config.getScanInterval();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so the static helpers treat the service as stopped while teardown runs.
        isServiceRunning = false;
        isForeground = false;
        serviceInstance = null;
        // Only listeners created in onCreate are non-null, so this unregisters exactly what was
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (preciseCallStateListener != null) {
                telephonyManager.unregisterTelephonyCallback(preciseCallStateListener);
                preciseCallStateListener = null;
            }
            if (imsDisconnectCauseListener != null) {
                telephonyManager.unregisterTelephonyCallback(imsDisconnectCauseListener);
                imsDisconnectCauseListener = null;
            }
            if (callDisconnectCauseListener != null) {
                telephonyManager.unregisterTelephonyCallback(callDisconnectCauseListener);
                callDisconnectCauseListener = null;
            }
        }
        if (networkListener != null) {
            // Uses the static manager and listener, which also covers a listener registered
            // through the static registerNetworkCallback.
            connectivityManager.unregisterNetworkCallback(networkListener);
            networkListener = null;
        }
        if (networkCallbackThread != null) {
            // quitSafely lets callbacks already queued finish before the looper stops.
            networkCallbackThread.quitSafely();
            networkCallbackThread = null;
        }
        if (wifiScanReceiver != null && isWifiReceiverRegistered) {
            context.unregisterReceiver(wifiScanReceiver);
            isWifiReceiverRegistered = false; // Mark as unregistered
        }
        DLog.d(TAG, "service has ended!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            // isForeground is false after moveDRServiceToBackground, so a later start command
            // promotes the service again using the builder from onCreate.
            if (!isForeground) {
                startForeground(notificationId, getNotificationInstance().build());
                isForeground = true;
            }
            DLog.d(TAG, "Service started in foreground");
        } catch (Exception e) {
            DLog.e(TAG, "Failed to start service in foreground: " + e.getMessage());
        }
        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // then gets a null intent.
        return START_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private void registerPreciseCallState(DrPreciseCallStateListener callback) {
        // Callbacks run on the main thread's executor.
        telephonyManager.registerTelephonyCallback(getMainExecutor(), callback);
    }


    @RequiresApi(api = Build.VERSION_CODES.S)
    private void registerCallDisconnectCauseListener(DrCallDisconnectCauseListener callback) {
        DLog.d(TAG, "Registered CallDisconnectCauseListener");
        telephonyManager.registerTelephonyCallback(getMainExecutor(), callback);
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private void registerImsDisconnectCauseCallback(DrImsDisconnectCauseListener callback) {
        telephonyManager.registerTelephonyCallback(getMainExecutor(), callback);
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private void registerDataConnState(DrDataConnStateListener callback) {
        telephonyManager.registerTelephonyCallback(getMainExecutor(), callback);
    }

    /**
     * A request with two transport types matches networks that have either one, so both cellular
     * and WiFi changes arrive. The listener records when it was registered. Its onLost may wait
     * several seconds, so its callbacks run on a thread of their own and do not hold up the app's
     * other network callbacks.
     */
    public static void registerNetworkCallback(DrNetworkListener listener) {
        // Does nothing unless DR scanning is enabled in the config.
        if (!enableDRScan) return;
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        if (networkCallbackThread == null) {
            networkCallbackThread = new HandlerThread(TAG);
            networkCallbackThread.start();
        }
        // The request lists two transport types, so it matches cellular and Wi-Fi networks alike.
        connectivityManager.registerNetworkCallback(networkRequest, listener, new Handler(networkCallbackThread.getLooper()));
        listener.isRegistered = true;
        // elapsedRealtime counts from boot, including deep sleep, so changes to the wall clock do
        // not affect it.
        listener.registerTime = SystemClock.elapsedRealtime();
    }

    public static void startDR(Context context) {
        DLog.d(TAG, "inside startDR method");
        WorkManager instance = WorkManager.getInstance(context);
        if (instance == null)
            DLog.d(TAG, "cannot get work manager instance");
        // Runs the alive worker once now and then periodically.
        OneTimeWorkRequest aliveNowRequest = new OneTimeWorkRequest.Builder(DRAliveWorker.class)
                .build();
        instance.enqueue(aliveNowRequest);

        // The period is 15 minutes with a 5-minute flex, so each run lands in the last 5 minutes
        // of its window, and the first periodic run waits 10 minutes.
        PeriodicWorkRequest alivePeriodicRequest = new PeriodicWorkRequest.Builder(DRAliveWorker.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                .setInitialDelay(10, TimeUnit.MINUTES)
                .build();
        // KEEP leaves an existing schedule with this name untouched, so repeated calls to startDR
        // neither reset its timing nor apply a changed interval.
        instance.enqueueUniquePeriodicWork("DRAliveWorker", ExistingPeriodicWorkPolicy.KEEP, alivePeriodicRequest);

        if (enableDRScan) {
            DLog.d(TAG, "Enabling DR scan with interval of (mins): " + scanInterval);
            PeriodicWorkRequest scanRequest = new PeriodicWorkRequest.Builder(DRScanWorker.class, scanInterval, TimeUnit.MINUTES).build();
            instance.enqueueUniquePeriodicWork("DRScan", ExistingPeriodicWorkPolicy.KEEP, scanRequest);
        } else instance.cancelUniqueWork("DRScan");

        if (enableDRWiFiScan) {
            DLog.d(TAG, "Registering for WiFi Scan Results");
            // Runs once a day.
            PeriodicWorkRequest wifiScanRequest = new PeriodicWorkRequest.Builder(DRWiFiScanWorker2.class, 24, TimeUnit.HOURS).build();
            instance.enqueueUniquePeriodicWork("DRWiFiScanWorker2", ExistingPeriodicWorkPolicy.KEEP, wifiScanRequest);
        } else instance.cancelUniqueWork("DRWiFiScanWorker2");


    }

    public static void moveDRServiceToBackground() {
        // STOP_FOREGROUND_REMOVE drops the notification and the foreground state, but the service
        // keeps running.
        serviceInstance.stopForeground(STOP_FOREGROUND_REMOVE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // isForeground is cleared 500 ms later on a separate thread; until then
                    // onStartCommand will not promote the service again.
                    Thread.sleep(500);
                    isForeground = false;
                    DLog.d(TAG, "moving service to background!");
                } catch (InterruptedException e) {
                    DLog.e(TAG, "unable to put service to background!");
                }
            }
        }).start();
    }

    public static void moveDRServiceToForeground() {
        try {
            if (serviceInstance != null) {
                DLog.d(TAG, "move to DR service foreground");
                isForeground = true;
                // Reuses the builder made in onCreate, so the notification looks the same as the
                // first one.
                serviceInstance.startForeground(notificationId, serviceInstance.getNotificationInstance().build());
            } else {
                // With no live instance this only schedules the workers; it does not start the
                // service.
                startDR(context);
                DLog.d(TAG, " DR service instance is null");
            }
        } catch (Exception e) {
            DLog.d("TAG", "consuming exception" + e.getMessage());
        }
    }

    /**
     * Does nothing if onCreate never ran. Work is cancelled by its unique name, and the service is stopped
     * only while it is marked running.
     */
    public static void stopDR() {
        if (context == null)
            return;
        WorkManager instance = WorkManager.getInstance(context);
        if (instance == null)
            DLog.d(TAG, "cannot get work manager instance");
        // All three unique works are cancelled, including the alive worker, which startDR never
        // cancels.
        instance.cancelUniqueWork("DRAliveWorker");
        instance.cancelUniqueWork("DRScan");
        instance.cancelUniqueWork("DRWiFiScanWorker2");
        if (isServiceRunning) {
            DLog.d(TAG, "Dish Roadrunner stopped");
            // stopSelf leads to onDestroy, which unregisters the listeners and the receiver.
            serviceInstance.stopSelf();
        }
    }

    /**
     * Built in onCreate before the foreground attempt, so it is set whenever onCreate has run.
     */
    public Notification.Builder getNotificationInstance() {
        return notification;
    }
}
