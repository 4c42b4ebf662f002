package com.albebex.wireless.activation.e911

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import android.webkit.WebView
import com.albebex.wireless.activation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WapPushTest {

    /** WBXML bytes: an Int is one byte, a String its ASCII bytes. */
    private fun wbxml(vararg parts: Any): ByteArray = parts.flatMap {
        if (it is String) it.toByteArray(Charsets.US_ASCII).toList() else listOf((it as Int).toByte())
    }.toByteArray()

    @Test
    fun wapPushOpensTheE911PageInWapActivity() {
        val app = RuntimeEnvironment.getApplication()
        // WBXML 1.2, SL 1.0, UTF-8, no string table: <sl action="execute-high" href="http://127.0.0.1:8911/e911"/>
        val data = wbxml(0x02, 0x06, 0x6A, 0x00, 0x85, 0x06, 0x09, 0x03, "127.0.0.1:8911/e911", 0x00, 0x01)
        // WSP header X-Wap-Application-Id: x-wap-application:wml.ua
        val header = wbxml(0xAF, 0x82)
        val push = Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION).setType("application/vnd.wap.slc")
            .putExtra("data", data).putExtra("header", header)
        // Robolectric registers manifest receivers by action alone, so an intent with a MIME type reaches none
        // of them: deliver it as the system does, to each receiver whose manifest filter matches it.
        val receivers = app.packageManager.queryBroadcastReceivers(push, 0)
        assertEquals(listOf(WapMessageReceiver::class.java.name), receivers.map { it.activityInfo.name })
        receivers.forEach {
            (Class.forName(it.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver)
                .onReceive(app, Intent(push))
        }
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(WapActivity::class.java.name, started.component?.className)
        assertEquals("http://127.0.0.1:8911/e911", started.getStringExtra("wapUrl"))
        val activity = Robolectric.buildActivity(WapActivity::class.java, started).setup().get()
        assertEquals("http://127.0.0.1:8911/e911", shadowOf(activity.findViewById<WebView>(R.id.webview1)).lastLoadedUrl)
    }

    @Test
    fun wapActivityOpensOnlyWebPages() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WapActivity::class.java)
        val web = Robolectric.buildActivity(WapActivity::class.java, Intent(intent).putExtra("wapUrl", "https://127.0.0.1:8911/e911")).setup().get()
        assertEquals("https://127.0.0.1:8911/e911", shadowOf(web.findViewById<WebView>(R.id.webview1)).lastLoadedUrl)

        val other = Robolectric.buildActivity(WapActivity::class.java, Intent(intent).putExtra("wapUrl", "ftp://127.0.0.1:8911/e911")).setup().get()
        assertEquals(null, shadowOf(other.findViewById<WebView>(R.id.webview1)).lastLoadedUrl)
        assertTrue(other.isFinishing)
    }

    @Test
    fun fetchUrlReadsInlineStringsStringTableReferencesAndPrefixTokens() {
        val path = "127.0.0.1:8911/e911"
        mapOf(0x08 to "", 0x09 to "http://", 0x0A to "http://www.", 0x0B to "https://", 0x0C to "https://www.")
            .forEach { (token, prefix) ->
                val inline = wbxml(0x02, 0x06, 0x6A, 0x00, 0x85, token, 0x03, path, 0x00, 0x07, 0x01)
                assertEquals(prefix + path, WapUtil.fetchUrl(inline))
            }
        // string table "x\0" + path + "\0"; the href refers to offset 2
        val table = wbxml(0x01, 0x06, 0x6A, path.length + 3, "x", 0x00, path, 0x00, 0x85, 0x05, 0x0B, 0x83, 0x02, 0x01)
        assertEquals("https://$path", WapUtil.fetchUrl(table))
        // an sl without href, <sl/> or <sl action="execute-high"/>, after one with it: no URL
        listOf(wbxml(0x02, 0x06, 0x6A, 0x00, 0x05), wbxml(0x02, 0x06, 0x6A, 0x00, 0x85, 0x06, 0x01)).forEach {
            assertEquals("https://$path", WapUtil.fetchUrl(table))
            assertEquals("", WapUtil.fetchUrl(it))
        }
        // not the SL public id
        assertEquals("", WapUtil.fetchUrl(wbxml(0x02, 0x05, 0x6A, 0x00, 0x85, 0x09, 0x03, path, 0x00, 0x01)))
    }
}
