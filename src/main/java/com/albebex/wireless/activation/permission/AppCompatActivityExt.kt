/*
 * Wraps three ActivityCompat permission calls as extensions on AppCompatActivity, so an activity
 * can check a permission, ask whether to show a rationale, and request permissions by calling
 * these on itself.
 */
package com.albebex.wireless.activation.permission

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

//All AppCompatActivity extension functions will come here!
fun AppCompatActivity.checkSelfPermissionCompat(permission: String) =
        ActivityCompat.checkSelfPermission(this, permission)

fun AppCompatActivity.shouldShowRequestPermissionRationaleCompat(permission: String) =
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

/**
 * The outcome is delivered later to the activity's onRequestPermissionsResult with the same
 * requestCode.
 */
fun AppCompatActivity.requestPermissionsCompat(permissionsArray: Array<String>,
                                               requestCode: Int) {
    ActivityCompat.requestPermissions(this, permissionsArray, requestCode)
}
