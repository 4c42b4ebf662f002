/*
 * Listens for WAP push broadcasts and, for messages typed application/vnd.wap.slc, passes the
 * message body to WapUtil.fetchUrl and opens any URL found with WapUtil.openUrl. onReceive filters
 * by action, MIME type and a device check. handleWAPIntent then reads the raw header and body byte
 * extras, logs them as text and as hex, and runs the parse and the launch. Exceptions thrown while
 * parsing or opening are logged and not rethrown.
 */
package com.albebex.wireless.activation.e911

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import com.albebex.logger.DLog
import com.albebex.wireless.activation.e911.WapUtil.fetchUrl
import com.albebex.wireless.activation.e911.WapUtil.openUrl
import java.util.Locale

class WapMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == context || null == intent) {
            return
        }

        when (intent.action) {
            Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION -> {
                DLog.d(TAG, "Receive event: WAP push detected, initiating protocol for handling.")
                // Both the MIME type and the device check must pass, so other WAP push types are
                // logged and then dropped.
                if (WAP_PUSH_SLC_TYPE == intent.type && checkDeviceManufacturer()) {
                    handleWAPIntent(context, intent)
                }
            }
        }
    }

    private fun handleWAPIntent(context: Context?, intent: Intent?) {
        if (null == context || null == intent) {
            return
        }

        // Only the body bytes under the "data" extra are parsed by fetchUrl; the header bytes are
        // only logged.
        val data = intent.getByteArrayExtra("data")
        val header = intent.getByteArrayExtra("header")
        val headerStr = String(header!!)
        val headerHexStr = header.toHexString()
        DLog.d(TAG, "WapPush header : $headerStr, Header string in hex $headerHexStr")
        val body = String(data!!)
        val bodyHexStr = data.toHexString()
        DLog.d(TAG, "WapPush body : $body, Body String in Hex $bodyHexStr")

        try {
            val url = fetchUrl(data)
            DLog.d(TAG, "extracted url: $url")
            // An empty string is fetchUrl's failure result, so nothing is opened in that case.
            if (url != "") {
                openUrl(url, context)
            }
        } catch (e: Exception) {
            DLog.d(TAG, "Unable to parse content from intent body for url due to $e")
        }
    }

    /**
     * Returns false only when SDK_INT is at or below TIRAMISU and the manufacturer, lowercased
     * with Locale.ROOT so locale rules cannot change the letters, equals motorola. For example,
     * SDK 34 always returns true.
     */
    private fun checkDeviceManufacturer(): Boolean {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            true
        } else if (android.os.Build.MANUFACTURER.lowercase(Locale.ROOT) == "motorola") {
            false
        } else {
            true
        }
    }

    /**
     * Formats each byte as two uppercase hex digits. Java's formatter treats a negative Byte as
     * unsigned, so bytes 0x0A and 0xFF give "[0x0A 0xFF]".
     */
    @JvmOverloads
    fun ByteArray.toHexString(
        separator: CharSequence = " ",
        prefix: CharSequence = "[",
        postfix: CharSequence = "]"
    ): String {
        return this.joinToString(separator, prefix, postfix) { "0x%02X".format(it) }
    }

    private companion object {
        private const val TAG = "WAPMessageReceiver"
        private const val WAP_PUSH_SLC_TYPE = "application/vnd.wap.slc"
    }

}
