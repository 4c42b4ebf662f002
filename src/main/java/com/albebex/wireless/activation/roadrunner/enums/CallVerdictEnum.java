/*
 * Enumerates call verdict labels; the constants carry no fields or behavior.
 */
package com.albebex.wireless.activation.roadrunner.enums;

public enum CallVerdictEnum {
    SETUP_FAILURE,
    SETUP_SUCCESS,
    CALL_SUCCESS,
    CALL_DROP,
    CALL_FAILURE,
    UNAVAILABLE,
    SUCCESS,
    FAILURE,
    DROP,

}
