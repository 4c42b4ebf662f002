/*
 * Immutable holder for one persisted item: a timestamp, an identifier, a PersistenceType and the
 * payload string. It has getters and toString but no equals or hashCode, so two payloads compare
 * by identity.
 */
package com.dranenor.speedtest.sdk.internal;

import androidx.annotation.NonNull;

import OKL.ToStringHelper;

/**
 * Container representing a single unit of persisted data.
 */
public final class PersistencePayload {
   @NonNull
   final java.util.Date mDate;

    /**
     * Identifier for the stored piece of data.
     */
   @NonNull
   final String mIdentifier;

    /**
     * Type of the data being stored.
     */
   @NonNull
   final PersistenceType mType;

    /**
     * The stored data.
     */
   @NonNull
   final String mPayload;


   public PersistencePayload (@NonNull java.util.Date Date,
                 @NonNull String Identifier,
                 @NonNull PersistenceType Type,
                 @NonNull String Payload) {
      mDate = Date;
      mIdentifier = Identifier;
      mType = Type;
      mPayload = Payload;
   }
   /**
    * getDate hands back the stored Date object itself, and Date is mutable, so a caller who
    * changes it changes this payload's timestamp too.
    */
   @NonNull
   public java.util.Date getDate() { return mDate; }
   @NonNull
   public String getIdentifier() { return mIdentifier; }
   @NonNull
   public String getPayload() { return mPayload; }
   @NonNull
   public PersistenceType getType() { return mType; }
   @Override
   public String toString() {
     return ToStringHelper.buildString(
         new StringBuilder("PersistencePayload{")
             .append("mDate=").append(mDate)
             .append(",mIdentifier=").append(mIdentifier)
             .append(",mType=").append(mType)
             .append(",mPayload="),this.mPayload, "}");
   }
}
