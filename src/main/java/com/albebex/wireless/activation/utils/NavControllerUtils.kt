/*
 * Wraps each NavController.navigate overload in an extension that catches any Exception and prints
 * its stack trace instead of letting it propagate. The overloads cover action directions,
 * destination IDs with optional arguments, options and extras, deep link Uris and
 * NavDeepLinkRequests, and pass their parameters through unchanged. None of them returns anything,
 * so the caller cannot tell whether navigation happened.
 */
package com.albebex.wireless.activation.utils

import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

/**
 * navigate throws IllegalArgumentException when the action cannot be resolved from the current
 * destination, for example after a double tap has already moved on; here that case is swallowed.
 */
fun NavController.safeNavigate(directions: NavDirections) {
    try {
        this.navigate(directions)
    } catch (e: Exception) {
        // The failure is only printed and not rethrown, so the caller carries on as if it had
        // navigated.
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(@IdRes resId: Int){
    try {
        this.navigate(resId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(@IdRes resId: Int, args: Bundle?){
    try {
        this.navigate(resId, args)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(@IdRes resId: Int, args: Bundle?, navOptions: NavOptions?) {
    try {
        this.navigate(resId, args, navOptions)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(@IdRes resId: Int, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?) {
    try {
        this.navigate(resId, args, navOptions, navigatorExtras)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * A Uri that matches no deep link in the graph throws, and is swallowed here like the ID
 * overloads.
 */
fun NavController.safeNavigate(deepLink: Uri) {
    try {
        this.navigate(deepLink)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(deepLink: Uri, navOptions: NavOptions?) {
    try {
        this.navigate(deepLink, navOptions)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(deepLink: Uri, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?) {
    try {
        this.navigate(deepLink, navOptions, navigatorExtras)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(request: NavDeepLinkRequest) {
    try {
        this.navigate(request)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun NavController.safeNavigate(request: NavDeepLinkRequest, navOptions: NavOptions?) {
    try {
        this.navigate(request, navOptions)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
