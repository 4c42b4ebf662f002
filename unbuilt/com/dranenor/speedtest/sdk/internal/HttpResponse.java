/*
 * Immutable outcome of an HTTP request as passed to HttpRequestHandler: success flag, status code,
 * optional body and optional content type.
 */
package com.dranenor.speedtest.sdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import OKL.ToStringHelper;

public final class HttpResponse {
    /*
     Code used when the request itself failed with an exception
     */
    public static final int REQUEST_EXCEPTION_CODE = -1;

    @NonNull
    final boolean mSuccess;
    @NonNull
    final int mCode;
    @Nullable
    final String mContent;
    @Nullable
    final String mContentType;
    /**
     * REQUEST_EXCEPTION_CODE is -1, outside the HTTP status range 100 to 599, so it cannot clash
     * with the code of a real reply.
     */
    public HttpResponse (boolean Success, int Code, String Content, String ContentType) {
        mSuccess = Success;
        mCode = Code;
        mContent = Content;
        mContentType = ContentType;
    }
    public int getCode() { return mCode; }
    public String getContent() { return mContent; }
    public String getContentType() { return mContentType; }
    public boolean getSuccess() { return mSuccess; }
    @Override
    public String toString() {
        // The full body is appended, so a large response makes an equally large string.
        return ToStringHelper.buildString(
                        new StringBuilder("HttpResponse{")
                                .append("mSuccess=").append(mSuccess)
                                .append(",mCode=").append(mCode)
                                .append(",mContent=").append(mContent)
                                .append(",mContentType="),this.mContentType, "}");
    }
}
