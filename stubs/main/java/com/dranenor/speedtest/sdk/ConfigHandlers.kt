// Stand-in for the speed test SDK's config handler classes: a base with empty callbacks, and a
// wrapper that hands each callback to the main thread.
package com.dranenor.speedtest.sdk

import android.os.Handler
import android.os.Looper
import com.dranenor.speedtest.sdk.config.ConfigHandler
import com.dranenor.speedtest.sdk.config.ValidatedConfig
import com.dranenor.speedtest.sdk.result.DranenorError

abstract class ConfigHandlerBase : ConfigHandler {
    override fun onConfigFetchFinished(validatedConfig: ValidatedConfig?) {}

    override fun onConfigFetchFailed(error: DranenorError) {}
}

class MainThreadConfigHandler(private val delegate: ConfigHandler) : ConfigHandler {
    private val handler = Handler(Looper.getMainLooper())

    override fun onConfigFetchFinished(validatedConfig: ValidatedConfig?) {
        handler.post { delegate.onConfigFetchFinished(validatedConfig) }
    }

    override fun onConfigFetchFailed(error: DranenorError) {
        handler.post { delegate.onConfigFetchFailed(error) }
    }
}
