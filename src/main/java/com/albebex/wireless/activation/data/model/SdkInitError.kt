/*
 * Enum with two constants for telling SDK initialization errors apart.
 */
package com.albebex.wireless.activation.data.model

enum class SdkInitError {
    POCKET_GEEK,
    SPEED_TEST
}
