package com.albebex.wireless.activation.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.albebex.logger.Analytics
import com.albebex.wireless.activation.NetworkCompanion

/**
 * Base activity that provides the senders from the intent and the analytics instance.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Empty string when the launching intent lacks this extra. Read once on first access and
     * cached.
     */
    protected val packageSender: String by lazy {
        intent.getStringExtra("extra_speed_test_package_sender").orEmpty()
    }

    protected val broadcastSender: String by lazy {
        intent.getStringExtra("extra_speed_test_broadcast_sender").orEmpty()
    }

    lateinit var analytics: Analytics

    /**
     * Binds the lateinit value analytics from the application.
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application must be a NetworkCompanion, or this cast throws ClassCastException.
        analytics = (application as NetworkCompanion).getAnalytics()
    }

    /**
     *  send current screen name to provider.
     */
    override fun onResume() {
        super.onResume()
        // Depends on analytics having been bound in onCreate.
        analytics.setCurrentScreen(this, getScreenName())
    }

    /**
     * @return Current screen Name
     */
    abstract fun getScreenName(): String
}
