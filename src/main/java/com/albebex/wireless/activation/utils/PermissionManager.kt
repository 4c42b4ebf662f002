package com.albebex.wireless.activation.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionManager {
    /**
     * True when any of the permissions is not granted yet.
     */
    fun shouldRequestPermission(context: Context, vararg permissions: String): Boolean {
        return permissions.any {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
    }
}
