package com.albebex.wireless.activation.utils

/**
 * File-private, so it does not clash with the TAG constants in other files of this package.
 */
private const val TAG = "MMAConfigParser"
