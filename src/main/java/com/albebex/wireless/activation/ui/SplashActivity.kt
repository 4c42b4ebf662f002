/*
 * Starts the app's navigation host and prepares shared state at launch. It restores
 * DLog.logEnabled from the "debug_log" preference written by the preference screen. It dismisses
 * the SIM notification when opened from it, and sets the shared isFromSettingUp flag from the
 * launch intent's action. It looks up the NavHostFragment that onBackPressed later needs.
 */
package com.albebex.wireless.activation.ui

import androidx.navigation.fragment.NavHostFragment
import com.albebex.logger.DLog
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.databinding.ActivitySplashBinding
import com.albebex.wireless.activation.notifications.SimNotificationManager
import com.albebex.wireless.activation.ui.base.BaseActivity
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.HandleBackUtil
import com.albebex.wireless.activation.utils.isFromSettingUp
import android.os.Bundle
import com.albebex.wireless.activation.utils.SharedPreferencesUtils

class SplashActivity: BaseActivity() {
    private lateinit var binding: ActivitySplashBinding
    private lateinit var navHostFragment: NavHostFragment
    private val TAG_SPLASH_ACTIVITY = "SplashActivity"
    override fun getScreenName(): String {
        return Screens.SPLASH_ACTIVITY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DLog.d(TAG_SPLASH_ACTIVITY, "on create")
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Restored before the logs that follow, so they use the saved setting; the log at the
        // start of onCreate uses whatever value DLog already held.
        DLog.logEnabled =  SharedPreferencesUtils.getBoolean(this, "debug_log",false);
        // A null intent or a missing extra both give false.
        val fromNotification = if (intent != null) intent.getBooleanExtra("fromNotification", false) else false
        DLog.d(getScreenName(), "dismiss sim notification: $fromNotification")
        if (fromNotification) {
            SimNotificationManager.dismissSimNotification()
        }


        DLog.d(getScreenName(), "setting up action: ${intent?.action}")
        // Reassigned on every creation: true only for this exact action, and false for any other
        // action or a null intent.
        isFromSettingUp = intent?.action == "com.albebex.intent.action.SW_START_NC"
        // These SIM checks are only logged here.
        val simInserted = DeviceUtil.isSimInserted(this)
        val isSimCardFromDish = DeviceUtil.isSimCardFromDish(this)
        DLog.d(
            getScreenName(),
            "is From Setting Up: $isFromSettingUp - is Sim Inserted: $simInserted - is SimCard From Dish $isSimCardFromDish"
        )

        // The cast throws if the layout lacks a NavHostFragment with this id; onBackPressed
        // depends on this lateinit field being set.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        DLog.d("Splash Activity","on back pressed")
        // The default back handling runs only when HandleBackUtil reports that the nav host's
        // child fragments did not consume the press.
        if(!HandleBackUtil.handleBackPress(navHostFragment.childFragmentManager)) {
            super.onBackPressed()
        }
    }
}
