package com.dranenor.speedtest.sdk.config;

import androidx.annotation.NonNull;

import OKL.ToStringHelper;

/**
 * Information regarding the current status of the jobs the SDK runs regularly.
 */
public final class LocalJobStatus {
    /**
     * Whether or not the SDK is paused.
     */
    @NonNull
    final Boolean mIsPaused;
    /**
     * The most recent time the jobs were run.
     */
    @NonNull
    final Long mLastRunTime;
    @NonNull
    final String mSupplementalData;
    /**
     * The boxed values are stored as given, with no null check. A getter can return null, and
     * unboxing that throws.
     */
    public LocalJobStatus (Boolean IsPaused, Long LastRunTime, String SupplementalData) {
        mIsPaused = IsPaused;
        mLastRunTime = LastRunTime;
        mSupplementalData = SupplementalData;
    }
    @NonNull
    public Boolean getIsPaused() { return mIsPaused; }
    @NonNull
    public Long getLastRunTime() { return mLastRunTime; }
    @NonNull
    public String getSupplementalData() { return mSupplementalData; }
    /**
     * The class has no equals or hashCode, so two instances compare by identity.
     */
    @Override
    public String toString() {
        return ToStringHelper.buildString(
                new StringBuilder("LocalJobStatus{")
                        .append("mIsPaused=").append(mIsPaused)
                        .append(",mLastRunTime=").append(mLastRunTime)
                        .append(",mSupplementalData="),this.mSupplementalData, "}");
    }
}
