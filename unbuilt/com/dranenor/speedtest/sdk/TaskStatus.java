/*
 * Immutable status of a task: a start flag, a TaskStatusReason and an optional message, with
 * equals and hashCode built from the same three fields so equal objects hash alike.
 */
package com.dranenor.speedtest.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import OKL.ToStringHelper;

/*
 Contains information regarding the status of a task
 */
public final class TaskStatus {
    @NonNull
    final boolean mStart;
    @NonNull
    final TaskStatusReason mReason;
    @Nullable
    final String mMessage;
    public TaskStatus (boolean Start, TaskStatusReason Reason, String Message) {
        mStart = Start;
        mReason = Reason;
        mMessage = Message;
    }
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaskStatus)) {return false;}
        TaskStatus other = (TaskStatus)o;
        // Reasons are compared with ==, so equality needs the same instance, as enum constants
        // give; messages match when both are null or are equal strings.
        return this.mStart == other.mStart
                && this.mReason == other.mReason
                && (this.mMessage == null && other.mMessage == null || this.mMessage != null && this.mMessage.equals(other.mMessage));
    }
    @Nullable
    public String getMessage() { return mMessage; }
    @NonNull
    public TaskStatusReason getReason() { return mReason; }
    @NonNull
    public boolean getStart() { return mStart; }
    @Override
    public int hashCode() {
        // Uses the 17/31 scheme: a true start gives 31*17+1 = 528 before the reason and message
        // hashes are folded in.
        int __result = 17;
        __result = 31 * __result + (this.mStart ? 1 : 0);
        __result = 31 * __result + this.mReason.hashCode();
        __result = 31 * __result + (this.mMessage == null ? 0 : this.mMessage.hashCode());
        return __result;
    }
    @Override
    public String toString() {
        return ToStringHelper.buildString(
                new StringBuilder("TaskStatus{")
                        .append("mStart=").append(mStart)
                        .append(",mReason=").append(mReason)
                        .append(",mMessage="),this.mMessage, "}");
    }
}
