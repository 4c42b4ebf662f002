/*
 * Pairs short zone labels with time zone IDs, such as MST with America/Denver.
 */
package com.albebex.wireless.activation.roadrunner.enums;

public enum TimeZoneEnum {
    UTC("GMT"),
    MST("America/Denver"),
    CST("America/Chicago");

    public final String zoneName;

    TimeZoneEnum(String zoneName){
        this.zoneName = zoneName;
    }

    @Override
    public String toString() {
        return this.zoneName;
    }
}
