/*
 * Extracts a URL from a WBXML-encoded push message and launches WapActivity with it. fetchUrl
 * drives the parse. parseWbxmlHeader validates the header and records the charset and string-table
 * bounds. The first tag byte is then read, parseServiceLoadAttributes walks the attribute tokens,
 * and parseHref with parseString builds wapUrl from a prefix token plus an inline or string-table
 * string. Every parse step shares the object's mutable fields, above all cursor, which each step
 * moves past the bytes it consumed, so the steps must run in this order within one fetchUrl call.
 */
package com.albebex.wireless.activation.e911

import android.content.Context
import android.content.Intent
import com.albebex.logger.DLog
import java.io.UnsupportedEncodingException

object WapUtil {

    //Intent extra key under which the URL is passed to WapActivity.
    private const val WAP_INTENT_TAG = "wapUrl"
    /**
     * Mask that reads a byte as unsigned: byte 0x83 becomes -125 as an Int, and -125 and 0xff
     * gives 131 (0x83).
     */
    private const val HEX_CONSTANT = 0xff
    private var messageLength = 0
    /**
     * The message and its length are set by fetchUrl before any parse step reads them.
     */
    private lateinit var binaryMessage: ByteArray
    /**
     * Index of the next unread byte; each parse step reads at this position and moves it forward.
     */
    private var cursor = 0
    /**
     * The string-table bounds are set by parseWbxmlHeader only when the table length is above
     * zero, and parseStringTable reads between them.
     */
    private var strTableLength = 0
    private var strTableStartIndex = 0
    private var strTableEndIndex = 0
    /**
     * Built by parseHref; fetchUrl clears it at the start of each call and returns it.
     */
    private var wapUrl = ""
    /**
     * Last action token seen among the attributes; it is only logged.
     */
    private var messageAction = 0
    /**
     * Set by each accepted header. getStringFromBytes maps 0x6a to UTF-8, 0x04 to ISO-8859-1 and
     * any other value to US-ASCII.
     */
    private var charSet = 3 // US-ASCII

    private const val TAG = "WapUtil"

    /**
     * Returns an empty string for null or empty input, a rejected header, a first tag other than
     * 0x05, or failed attribute parsing. Otherwise it returns the URL built during attribute
     * parsing.
     */
    @JvmStatic
    fun fetchUrl(data: ByteArray?): String {
        if (null == data) {
            return ""
        }

        binaryMessage = data
        messageLength = data.size
        cursor = 0
        wapUrl = ""

        DLog.d(TAG, "fetchUrl() message length: $messageLength")

        if (0 == messageLength) return ""

        if (!parseWbxmlHeader()) {
            DLog.d(TAG, "parseWbxmlHeader() is null!")
            return ""
        }

        DLog.d(TAG, "fetchUrl: current cursor loc -> $cursor")

        val firstValue = binaryMessage[cursor]

        DLog.d(TAG, "fetchUrl: Byte at cursor loc -> ${binaryMessage[cursor]}")
        // The tag byte holds the tag ID in its low six bits and an attributes flag in bit 7. For
        // 0x85, 0x85 and 0x3f gives 0x05, and 0x85 and 0x80 gives 0x80, so the result is tag 5
        // with attributes.
        val tagID = firstValue.toInt().and(0x3f)
        val hasAttributes = firstValue.toInt().and(0x80) > 0
        // Step past the tag byte so attribute parsing starts at the first attribute token.
        cursor += 1
        when(tagID){
            0x05 -> {
                // Tag 5 without attributes returns wapUrl, which is still empty from the reset
                // above.
                if(hasAttributes){
                    if (!parseServiceLoadAttributes()) {
                        DLog.d(TAG, "parseServiceLoadAttributes is null ")
                        return ""
                    }
                }
                DLog.d(TAG, "fetchUrl: value of k:5")
                return wapUrl
            }

            else -> {
                return ""
            }
        }
    }

    @JvmStatic
    fun openUrl(url: String, context: Context?) {
        if (null == context) {
            return
        }

        DLog.d(TAG, "Creating a new intent with Url and starting the wap activity.")
        val intent = Intent(context, WapActivity::class.java)
        intent.putExtra(WAP_INTENT_TAG, url)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context, such as the one a broadcast receiver gets.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        context.startActivity(intent)
    }

    /**
     * Checks the version (1 or 2), the public ID 0x06 and the charset (0x6a, 0x03 or 0x04) in
     * bytes 0 to 2, then reads the string-table length from byte 3 and leaves cursor after the
     * table. For example, 02 06 6a 00 85 gives charSet 0x6a, a table length of 0 and cursor 4.
     */
    private fun parseWbxmlHeader(): Boolean {

        // Requires at least five bytes, the four header bytes plus one tag byte, before any index
        // is read.
        if (cursor+4 >= messageLength) {
            return false
        }

        // The version number
        val ver = binaryMessage[cursor]
        if ((ver.toInt() != 0x01) && (ver.toInt() != 0x02)) {
            DLog.d(TAG, "parseWbxmlHeader: should not reach here2!")
            return false
        }

        // The public ID
        if (binaryMessage[cursor+1] != 0x06.toByte()) {
            DLog.d(TAG, "parseWbxmlHeader: should not reach here2!")
            return false
        }

        // The character set
        //HEX_CONSTANT is used for hex equivalent of 255
        if (binaryMessage[cursor+2] != 0x6a.toByte()
            && binaryMessage[cursor+2] != 0x03.toByte()
            && binaryMessage[cursor+2] != 0x04.toByte()) {
            DLog.d(TAG, "parseWbxmlHeader: should not reach here2!")
            return false
        } else {
            charSet = binaryMessage[cursor+2].toInt().and(HEX_CONSTANT)
            DLog.d(TAG, "parseWbxmlHeader: updating charset value -> $charSet")
        }

        cursor += 3
        DLog.d(TAG, "parseWbxmlHeader: updating cursor loc -> $cursor")

        // The string table
        cursor++
        DLog.d(TAG, "parseWbxmlHeader: updating cursor loc -> $cursor")
        // The length byte is read after cursor has already moved past it, which is why this uses
        // cursor - 1.
        strTableLength = binaryMessage[cursor - 1].toInt().and(HEX_CONSTANT)
        if (strTableLength > 0) {
            DLog.d(TAG, "parseWbxmlHeader: should not reach here1!")
            strTableStartIndex = cursor
            cursor += strTableLength
            // A table that reaches the end of the message leaves no room for the tag byte, so the
            // header is rejected.
            if (cursor >= messageLength) return false
            strTableEndIndex = cursor
        }

        return true
    }

    /**
     * Consumes attribute tokens until byte 0x01 or the end of the message. Tokens 0x05 to 0x07 are
     * recorded as messageAction and skipped, tokens 0x08 to 0x0C go to parseHref, and any other
     * token fails. It succeeds only if 0x01 was found, and it then steps past that byte.
     */
    private fun parseServiceLoadAttributes(): Boolean {
        DLog.d(TAG, "parseServiceLoadAttributes: entering with cursor loc -> $cursor")

        do {

            DLog.d(TAG, "parseServiceLoadAttributes: (do while) cursor loc -> $cursor")
            //HEX_CONSTANT is used for hex equivalent of 255
            when (binaryMessage[cursor].toInt().and(HEX_CONSTANT)) {

                0x05,
                0x06,
                0x07 -> {
                    messageAction = binaryMessage[cursor].toInt()
                    DLog.d(TAG,"message action: $messageAction")
                    cursor++
                }

                0x08,
                0x09,
                0x0A,
                0x0B,
                0x0C ->
                {
                    if (!parseHref()) {
                        DLog.d(TAG, "parseHref is false ")
                        return false
                    }
                }

                else -> return false
            }

        } while ((cursor < messageLength) && (binaryMessage[cursor] != 0x01.toByte()))

        DLog.d(TAG, "parseServiceLoadAttributes() cursor loc: $cursor")
        // Running out of bytes before the 0x01 byte means the attribute list never closed.
        if (cursor == messageLength) {
            return false
        }
        cursor++
        DLog.d(TAG, "parseServiceLoadAttributes() cursor loc: $cursor")

        return true
    }

    private fun parseHref(): Boolean {
        val token = binaryMessage[cursor].toInt().and(HEX_CONSTANT)
        var prefix = ""
        DLog.d(TAG, "parseHref: entering with cursor loc -> $cursor")
        when (token) {
            0x08 -> prefix = ""
            0x09 -> prefix = "http://"
            0x0A -> prefix = "http://www."
            0x0B -> prefix = "https://"
            0x0C -> prefix = "https://www."
            else -> return false
        }
        // Step past the prefix token so parseString sees the string marker.
        cursor++
        DLog.d(TAG, "parseHref: updated cursor loc -> $cursor")
        val str = parseString()
        DLog.d(TAG, "url string from byte array: $str")
        if (str == "") {
            return false
        }
        wapUrl = prefix + str
        DLog.d(TAG, "parseHref: exiting cursor loc -> $cursor")
        return true
    }

    /**
     * Dispatches on the marker byte: 0x03 is an inline string and 0x83 is a reference into the
     * string table. Any other marker returns an empty string, which parseHref treats as failure.
     */
    private fun parseString(): String {
        // It can either be inline or cached.
        //HEX_CONSTANT is used for hex equivalent of 255
        return when (binaryMessage[cursor].toInt().and(HEX_CONSTANT)) {
            0x03 -> parseInlineString()
            0x83 -> parseStringTable()
            else -> ""
        }
    }

    /**
     * The byte after the 0x83 marker is an offset from the table start. With strTableStartIndex 4
     * and offset 2, copying begins at index 6 and stops at a 0x00 byte. It returns empty if no
     * 0x00 appears up to strTableEndIndex.
     */
    private fun parseStringTable(): String {
        // Move from the marker onto the offset byte.
        cursor++
        var index = strTableStartIndex + (binaryMessage[cursor].toInt().and(HEX_CONSTANT))
        val bytesTemp = ByteArray((strTableEndIndex - index + 1))
        var i = 0

        while (index <= strTableEndIndex) {
            if (binaryMessage[index] == 0x00.toByte()) {
                break
            } else {
                bytesTemp[i] = binaryMessage[index]
                i++
                index++
            }
        }

        if (index > strTableEndIndex) {
            return ""
        }
        // Leave cursor past the offset byte, ready for the next attribute token.
        cursor++
        return getStringFromBytes(bytesTemp, i)
    }

    /**
     * Decodes only the first i bytes, because the callers' buffers are sized larger than the
     * string and only i bytes were filled.
     */
    private fun getStringFromBytes(bytesTemp: ByteArray, i: Int): String {
        var result = ""
        val bytes: ByteArray = bytesTemp.sliceArray(0 until i)
        when (charSet) {
            0x6a -> {

                try {
                    result = String(bytes, Charsets.UTF_8)
                } catch (e: UnsupportedEncodingException) {
                    DLog.e(TAG, " UTF-8 UnsupportedEncodingException!")
                }
            }
            0x04 -> {
                try {
                    result = String(bytes, Charsets.ISO_8859_1)
                } catch (e: UnsupportedEncodingException) {
                    DLog.e(TAG, " ISO-8859-1 UnsupportedEncodingException!")
                }
            }
            else -> {

                try {
                    result = String(bytes, Charsets.US_ASCII)
                } catch (e: UnsupportedEncodingException) {
                    DLog.e(TAG, " US-ASCII UnsupportedEncodingException!")
                }

            }
        }
        return result
    }

    /**
     * Copies the bytes after the 0x03 marker up to a 0x00 terminator and leaves cursor after the
     * terminator. Reaching the end of the message without a terminator returns empty. The buffer
     * is sized from the bytes remaining, so every byte up to the end fits.
     */
    private fun parseInlineString(): String {
        DLog.d(TAG, "parseInlineString() entered")
        val bytesTemp = ByteArray((messageLength - cursor + 1))
        var i = 0

        DLog.d(TAG, "parseInlineString() cursor loc: $cursor")

        // The string should start with 0x03
        if (binaryMessage[cursor] == 0x03.toByte()) {
            cursor++
            while (cursor < messageLength && binaryMessage[cursor] != 0x00.toByte()) {
                bytesTemp[i] = binaryMessage[cursor]
                i++
                cursor++
            }

            if (cursor == messageLength) {
                return ""
            }
            // Step past the 0x00 terminator.
            cursor++
        }

        if (0 == bytesTemp.size) {
            return ""
        }
        return getStringFromBytes(bytesTemp, i)
    }

    /**
     * Exposes the extra key used by openUrl, so whatever reads the intent can look up the URL
     * under the same key.
     */
    @JvmStatic
    fun getWapTag() = WAP_INTENT_TAG
}
