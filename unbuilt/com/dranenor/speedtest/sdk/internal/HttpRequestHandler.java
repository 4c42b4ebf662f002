/*
 * Callbacks that an HTTP request reports to, each keyed by requestId: failure, progress and
 * success. CppProxy implements all three by forwarding to native methods with its handle
 * nativeRef, so a proxy is the Java face of a native handler object.
 */
package com.dranenor.speedtest.sdk.internal;

import androidx.annotation.NonNull;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpRequestHandler {
    public abstract void onFailure(String requestId, @NonNull HttpResponse response);

    /**
     * The boolean comes straight back from native code; the Java side gives it no meaning of its
     * own.
     */
    public abstract boolean onReceiveProgress(String requestId, long total, long current, long bytes);

    public abstract void onSuccess(String requestId, @NonNull HttpResponse response);

    public static final class CppProxy extends HttpRequestHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle throws before registration, so NativeObjectManager only ever tracks
         * nonzero handles; being private, the constructor is reached from this class or from
         * native code.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static and keyed only by the raw handle, so it can run without a live proxy.
         */
        public static native void nativeDestroy(long nativeRef);
        @Override
        public void onFailure(String requestId, @NonNull HttpResponse response)
        {
            native_onFailure(this.nativeRef, requestId, response);
        }
        private native void native_onFailure(long _nativeRef, String requestId, @NonNull HttpResponse response);

        @Override
        public boolean onReceiveProgress(String requestId, long total, long current, long bytes)
        {
            return native_onReceiveProgress(this.nativeRef, requestId, total, current, bytes);
        }
        private native boolean native_onReceiveProgress(long _nativeRef, String requestId, long total, long current, long bytes);

        @Override
        public void onSuccess(String requestId, @NonNull HttpResponse response)
        {
            native_onSuccess(this.nativeRef, requestId, response);
        }
        private native void native_onSuccess(long _nativeRef, String requestId, @NonNull HttpResponse response);
    }
}
