package com.dranenor.speedtest.sdk.internal;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * An entry in the result queue contains the raw binary data for the queued report and the guid associated with the queued entry
 */
public final class ReportQueueEntry {
    /**
     * The id of the entry in the result queue
     */
    @NonNull
    final String mGuid;
    /**
     * The buffer is shared with whoever passed it in. Relative reads move its position for every
     * holder.
     */
    @NonNull
    final ByteBuffer mData;
    /**
     * The type of the queued report
     */
    @NonNull
    final QueuedReportType mType;
    public ReportQueueEntry (@NonNull String Guid, @NonNull ByteBuffer Data, @NonNull QueuedReportType Type) {
        mGuid = Guid;
        mData = Data;
        mType = Type;
    }
    @NonNull
    public ByteBuffer getData() { return mData; }
    @NonNull
    public String getGuid() { return mGuid; }
    @NonNull
    public QueuedReportType getType() { return mType; }
    /**
     * This prints ByteBuffer.toString, which shows position, limit and capacity, not the report
     * bytes.
     */
    @Override
    public String toString() {
        return "ReportQueueEntry{"
                + "mGuid=" + mGuid
                + ",mData=" + mData
                + ",mType=" + mType
                + "}";
    }
}
