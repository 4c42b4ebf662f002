/*
 * Java face of the SDK's native core: Speedtest lists the operations callers use, and the nested
 * CppProxy implements each one by calling a private native method with the handle nativeRef as its
 * first argument. No logic runs on the Java side; arguments and return values pass straight
 * through, so behaviour, threading and state live in native code. The instance itself comes from
 * the native getInstance, and each proxy is registered with NativeObjectManager next to its handle
 * when built. Callback objects such as SpeedtestSdkCallback, ResultFetchHandler, TestHandler and
 * LogHandler are handed over as plain Java references.
 */
package com.dranenor.speedtest.sdk.internal;

import androidx.annotation.NonNull;

import com.dranenor.speedtest.sdk.TaskManagerCreateStatus;
import com.dranenor.speedtest.sdk.config.ConfigHandler;
import com.dranenor.speedtest.sdk.config.ValidatedConfig;
import com.dranenor.speedtest.sdk.handler.LogHandler;
import com.dranenor.speedtest.sdk.handler.TestHandler;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Speedtest {

    /**
     * Retrieve the Speedtest singleton
     *
     * @return The Speedtest instance
     */
    public static native Speedtest getInstance();
    /**
     * Adds a new lifecycle callback
     *
     * @param SpeedtestSdkcallback the callback to add
     */
    public abstract void addLifecycleCallback(@NonNull SpeedtestSdkCallback SpeedtestSdkcallback);

    /**
     * Fetches an existing result
     *
     * @param testId id of the test results
     * @param resultType type of result to fetch
     * @param handler the handler that will notify with fetch status
     */
    public abstract void fetchResult(@NonNull String testId, @NonNull String resultType, @NonNull ResultFetchHandler handler);
    public abstract void initNativeComponents(@NonNull DeviceInfo deviceInfo, @NonNull HttpRequestFactory httpRequestFactory, @NonNull NativeThreadFactory nativeThreadFactory, @NonNull ConfigParamsRetriever configParamsRetriever, @NonNull NativePersistenceManager nativePersistenceManager, @NonNull NativeCaptureDeviceTask nativeCaptureDeviceTask, @NonNull NativeBackgroundService nativeBackgroundService, @NonNull NativeReportQueueManager nativeResultManager, @NonNull VideoTestController nativeVideoTestController, @NonNull PeriodicNotifier nativePeriodicNotifier, @NonNull ConfigHandler nativeConfigHandler);
    /**
     * Takes the same first four collaborators as initNativeComponents, in the same order, without
     * the persistence, capture, background, report queue, video, notifier and config handler
     * parts.
     */
    public abstract void initNativeForegroundComponents(@NonNull DeviceInfo deviceInfo, @NonNull HttpRequestFactory httpRequestFactory, @NonNull NativeThreadFactory nativeThreadFactory, @NonNull ConfigParamsRetriever configParamsRetriever);
    /**
     * Initialize the SDK
     */
    public abstract void initSDK(@NonNull String ConfigLocation);
    /**
     * Adds a new Task Manager to the SDK.
     *
     * @param TestHandler handler that will receive progress for the tests
     * @param ValidatedConfig configuration used to run the tests
     * @param PersistResults whether the SDK should persist the results of this test run
     * @param SendResults whether or not results should be sent
     * @return The status of creating the Task Manager
     */
    @NonNull
    public abstract TaskManagerCreateStatus newTaskManager(@NonNull TestHandler TestHandler, @NonNull ValidatedConfig ValidatedConfig, boolean PersistResults, boolean SendResults);
    /**
     * Removes the lifecycle callback passed in
     *
     * @param SpeedtestSdkcallback the callback to remove
     */
    public abstract void removeLifecycleCallback(@NonNull SpeedtestSdkCallback SpeedtestSdkcallback);
    /**
     * Takes no arguments and returns nothing, so the caller gets no result back from Java on
     * whether the triggers restarted; startBackgroundJobs and terminate share this shape.
     */
    public abstract void restartBackgroundTriggers();
    /**
     * Sets the log handler
     * @param logHandler callback that receives internal logs
     */
    public abstract void setLogHandler(@NonNull LogHandler logHandler);
    public abstract void startBackgroundJobs();
    /**
     * Stops all running Task Managers.
     */
    public abstract void stopAllTaskManagers();

    /**
     * Stops a TaskManager
     * @param taskMangerSyncId the id of the TaskManager to stop
     */
    public abstract void stopTaskManager(@NonNull String taskMangerSyncId);
    /**
     * No Java state changes here; the proxy keeps its nativeRef after terminate returns, and later
     * calls still forward with that same handle.
     */
    public abstract void terminate();

    /**
     * Each public method is a one-line forward to a private native twin that takes the raw handle
     * first, so stopTaskManager(id) becomes native_stopTaskManager(nativeRef, id).
     */
    public static final class CppProxy extends Speedtest
    {
        /**
         * Raw native handle, fixed at construction and never zero, since the constructor throws on
         * zero.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so proxies are created from inside the class or from native code; the zero
         * check comes before register so NativeObjectManager never tracks an empty handle.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static and keyed only by the raw handle, so it can be invoked without a live proxy
         * object.
         */
        public static native void nativeDestroy(long nativeRef);
        @Override
        public void addLifecycleCallback(@NonNull SpeedtestSdkCallback SpeedtestSdkcallback)
        {
            // The callback goes over as a Java reference; what happens when the same callback is
            // added twice is decided in native code.
            native_addLifecycleCallback(this.nativeRef, SpeedtestSdkcallback);
        }
        private native void native_addLifecycleCallback(long _nativeRef, @NonNull SpeedtestSdkCallback SpeedtestSdkcallback);

        @Override
        public void fetchResult(@NonNull String testId, @NonNull String resultType, @NonNull ResultFetchHandler handler)
        {
            // Returns void right away; the fetch outcome reaches the caller through handler, not
            // through a return value.
            native_fetchResult(this.nativeRef, testId, resultType, handler);
        }
        private native void native_fetchResult(long _nativeRef, @NonNull String testId, @NonNull String resultType, @NonNull ResultFetchHandler handler);

        @Override
        public void initNativeComponents(@NonNull DeviceInfo deviceInfo, @NonNull HttpRequestFactory httpRequestFactory, @NonNull NativeThreadFactory nativeThreadFactory, @NonNull ConfigParamsRetriever configParamsRetriever, @NonNull NativePersistenceManager nativePersistenceManager, @NonNull NativeCaptureDeviceTask nativeCaptureDeviceTask, @NonNull NativeBackgroundService nativeBackgroundService, @NonNull NativeReportQueueManager nativeResultManager, @NonNull VideoTestController nativeVideoTestController, @NonNull PeriodicNotifier nativePeriodicNotifier, @NonNull ConfigHandler nativeConfigHandler)
        {
            native_initNativeComponents(this.nativeRef, deviceInfo, httpRequestFactory, nativeThreadFactory, configParamsRetriever, nativePersistenceManager, nativeCaptureDeviceTask, nativeBackgroundService, nativeResultManager, nativeVideoTestController, nativePeriodicNotifier, nativeConfigHandler);
        }
        private native void native_initNativeComponents(long _nativeRef, @NonNull DeviceInfo deviceInfo, @NonNull HttpRequestFactory httpRequestFactory, @NonNull NativeThreadFactory nativeThreadFactory, @NonNull ConfigParamsRetriever configParamsRetriever, @NonNull NativePersistenceManager nativePersistenceManager, @NonNull NativeCaptureDeviceTask nativeCaptureDeviceTask, @NonNull NativeBackgroundService nativeBackgroundService, @NonNull NativeReportQueueManager nativeResultManager, @NonNull VideoTestController nativeVideoTestController, @NonNull PeriodicNotifier nativePeriodicNotifier, @NonNull ConfigHandler nativeConfigHandler);

        @Override
        public void initNativeForegroundComponents(@NonNull DeviceInfo deviceInfo, @NonNull HttpRequestFactory httpRequestFactory, @NonNull NativeThreadFactory nativeThreadFactory, @NonNull ConfigParamsRetriever configParamsRetriever)
        {
            native_initNativeForegroundComponents(this.nativeRef, deviceInfo, httpRequestFactory, nativeThreadFactory, configParamsRetriever);
        }
        private native void native_initNativeForegroundComponents(long _nativeRef, @NonNull DeviceInfo deviceInfo, @NonNull HttpRequestFactory httpRequestFactory, @NonNull NativeThreadFactory nativeThreadFactory, @NonNull ConfigParamsRetriever configParamsRetriever);

        @Override
        public void initSDK(@NonNull String ConfigLocation)
        {
            // Java does not inspect ConfigLocation; an empty or unreadable location is passed on
            // unchanged for native code to deal with.
            native_initSDK(this.nativeRef, ConfigLocation);
        }
        private native void native_initSDK(long _nativeRef, @NonNull String ConfigLocation);

        @Override
        @NonNull
        public TaskManagerCreateStatus newTaskManager(@NonNull TestHandler TestHandler, @NonNull ValidatedConfig ValidatedConfig, boolean PersistResults, boolean SendResults)
        {
            // The only forward here with a result; the TaskManagerCreateStatus object comes
            // straight from native code, and Java neither checks nor wraps it. PersistResults and
            // SendResults are primitives, so unlike the handler and config they cannot be null.
            return native_newTaskManager(this.nativeRef, TestHandler, ValidatedConfig, PersistResults, SendResults);
        }
        private native TaskManagerCreateStatus native_newTaskManager(long _nativeRef, @NonNull TestHandler TestHandler, @NonNull ValidatedConfig ValidatedConfig, boolean PersistResults, boolean SendResults);

        @Override
        public void removeLifecycleCallback(@NonNull SpeedtestSdkCallback SpeedtestSdkcallback)
        {
            // Which registered callback matches the one passed in is decided by native code; Java
            // keeps no list of callbacks.
            native_removeLifecycleCallback(this.nativeRef, SpeedtestSdkcallback);
        }
        private native void native_removeLifecycleCallback(long _nativeRef, @NonNull SpeedtestSdkCallback SpeedtestSdkcallback);

        @Override
        public void restartBackgroundTriggers()
        {
            native_restartBackgroundTriggers(this.nativeRef);
        }
        private native void native_restartBackgroundTriggers(long _nativeRef);

        @Override
        public void setLogHandler(@NonNull LogHandler logHandler)
        {
            // Only the reference is passed; the proxy keeps no copy, so Java cannot tell which log
            // handler is current.
            native_setLogHandler(this.nativeRef, logHandler);
        }
        private native void native_setLogHandler(long _nativeRef, @NonNull LogHandler logHandler);

        @Override
        public void startBackgroundJobs()
        {
            native_startBackgroundJobs(this.nativeRef);
        }
        private native void native_startBackgroundJobs(long _nativeRef);

        @Override
        public void stopAllTaskManagers()
        {
            // Unlike stopTaskManager, takes no id and acts on every task manager the native side
            // holds.
            native_stopAllTaskManagers(this.nativeRef);
        }
        private native void native_stopAllTaskManagers(long _nativeRef);

        @Override
        public void stopTaskManager(@NonNull String taskMangerSyncId)
        {
            // The id is the sync id that identifies one task manager; an unknown id is passed on
            // unchanged, since Java does no lookup.
            native_stopTaskManager(this.nativeRef, taskMangerSyncId);
        }
        private native void native_stopTaskManager(long _nativeRef, @NonNull String taskMangerSyncId);

        @Override
        public void terminate()
        {
            // Forwards with the same nativeRef as every other call; nothing in the proxy marks it
            // as terminated.
            native_terminate(this.nativeRef);
        }
        private native void native_terminate(long _nativeRef);
    }
}
