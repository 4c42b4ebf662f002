/*
 * Holds the fixed screen-name strings that activities return from getScreenName, such as
 * PREFERENCE_SCREEN and SPLASH_ACTIVITY.
 */
package com.albebex.wireless.activation.ui

class Screens {
    companion object {
        const val SPLASH_ACTIVITY = "SplashScreen"
        const val HOME_SCREEN = "HomeScreen"
        const val SPEED_TEST_SCREEN = "SpeedTestScreen"
        const val SETTINGS_SCREEN = "settings_screen"
        const val PREFERENCE_SCREEN = "preference_screen"
        const val PERMISSIONS_ACTIVITY = "PermissionScreen"
        const val MAIN_SCREEN = "MainScreen"


    }
}
