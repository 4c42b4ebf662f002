package com.albebex.wireless.activation.utils

/**
 * File-private, so it cannot clash with top-level TAG constants in other files of this package.
 */
private const val TAG = "CredentialsManager"
