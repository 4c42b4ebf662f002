/*
 * Converts MMA configuration between an XML document and MMAConfig, keeping the serialized form as
 * a string under mma_config_key in the preferences file named by the dish_preference resource.
 * getConfig(gid1, plmn) parses the stored string if there is one, otherwise the asset for that
 * plmn, and saves what it parsed. getConfig(testConfig) parses XML supplied in a TestConfig. Both
 * hand a pull parser to the private getConfig, which finds the matching mma_config element and
 * passes each section start tag to a section reader; that reader advances the same parser to the
 * section's end tag. saveMMAConfig writes the same element and attribute names back, so a saved
 * config parses again through this path.
 */
package com.albebex.wireless.activation.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Xml
import com.albebex.logger.DLog as Log
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.data.model.DishRoadrunnerConfig
import com.albebex.wireless.activation.data.model.HearBeatConfig
import com.albebex.wireless.activation.data.model.MMAConfig
import com.albebex.wireless.activation.data.model.DranenorBackgroundConfig
import com.albebex.wireless.activation.data.model.DranenorManualConfig
import com.albebex.wireless.activation.data.model.TestConfig
import java.io.ByteArrayInputStream
import java.io.StringWriter
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import org.xmlpull.v1.XmlSerializer

private const val TAG = "MMAConfigParser"

class MMAConfigParser(private val context: Context) {

    /**
     * Opened lazily on first use, so constructing a parser touches no storage. Every instance
     * reads and writes the same file.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(context.getString(R.string.dish_preference), Context.MODE_PRIVATE)
    }

    /**
     * Any failure here, such as a missing asset or a stream error, yields a default MMAConfig. A
     * parse error inside the scan is caught earlier and still returns what was read.
     */
    fun getConfig(mmaConfigGid1: String, mmaConfigPlmn: String): MMAConfig {
        return try {
            // The text "DEFAULT" marks that no XML is stored: getString returns it when the key is
            // absent, and the elvis covers a stored null.
            val preferenceXml = sharedPreferences.getString("mma_config_key", "DEFAULT") ?: "DEFAULT"
            logV("Persistence MMA Config XML Value: $preferenceXml")

            val isPreference = preferenceXml != "DEFAULT"
            val stream = if (preferenceXml == "DEFAULT") {
                logV("Reading xml from default config")
                // The asset name carries the plmn, so plmn "12345" opens mma_config_12345.xml. A
                // missing asset throws, and the catch below returns a default MMAConfig.
                context.assets.open("mma_config_$mmaConfigPlmn.xml")
            } else {
                // toByteArray encodes in UTF-8, matching the encoding passed to setInput below.
                ByteArrayInputStream(preferenceXml.toByteArray())
            }

            val parser = XmlPullParserFactory.newInstance().newPullParser().apply {
                // With namespace processing off, attribute lookups take a null namespace, which
                // every getAttributeValue call in this class passes.
                setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                setInput(stream, "UTF-8")
            }
            getConfig(mmaConfigGid1, mmaConfigPlmn, parser).also {
                logI("Is configuration loaded from preferences: $isPreference")
                // Only asset-read configs are saved, so the next call reads the preferences
                // instead. saveMMAConfig writes just the matched config, under the requested gid1
                // and plmn. It writes nothing when no SIM is present, and then the asset is read
                // again next time.
                if (!isPreference) {
                    saveMMAConfig(it)
                }
            }
        } catch (exception: Exception) {
            Log.e("MMAConfigParser", "Get Config Parsing error: ${exception.message}")
            exception.printStackTrace()
            MMAConfig()
        }
    }

    /**
     * Parses the XML text carried in the TestConfig against the TestConfig's own gid1 and plmn.
     * This method has no try, while scan errors are caught in the private getConfig.
     */
    fun getConfig(testConfig: TestConfig): MMAConfig {
        val parser = XmlPullParserFactory.newInstance().newPullParser().apply {
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            setInput(ByteArrayInputStream(testConfig.testConfig.toByteArray()), "UTF-8")
        }
        return getConfig(testConfig.gid1, testConfig.plmn, parser)
    }

    /**
     * Scans events to the end of the document. Any field not found keeps its default: empty URLs,
     * default section objects, version 1.0 and isConfigFound false.
     */
    private fun getConfig(
        mmaConfigGid1: String, mmaConfigPlmn: String, parser: XmlPullParser
    ): MMAConfig {
        Log.d("MMAConfigParser", "gid1 value:" + mmaConfigGid1 + "plmn value" + mmaConfigPlmn)
        var name: String? = null
        var version: String? = null
        var endTag: Boolean
        var isConfigFound = false
        var termsConditionsUrl = ""
        var privacyPolicyUrl = ""
        var dranenorBackgroundConfig: DranenorBackgroundConfig? = null
        var dranenorManualConfig: DranenorManualConfig? = null
        var hearBeatConfig: HearBeatConfig? = null
        var dishRoadrunnerConfig: DishRoadrunnerConfig? = null
        var mmaGid1: String? = ""
        var mmaPlmn: String? = ""
        try {
            while (true) {
                // Each outer step reads one event. After a matched element has been read, scanning
                // goes on to the end of the document.
                if (parser.next() == XmlPullParser.END_DOCUMENT) {
                    break
                }
                // Look for the mma_config entry matching the requested gid1 and plmn
                mmaGid1 = parser.getAttributeValue(null, "gid1") ?: ""
                mmaPlmn = parser.getAttributeValue(null, "plmn") ?: ""
                name = parser.getAttributeValue(null, "name")
                // tag is read for every event type, including text, where it is null and cannot
                // equal "mma_config".
                val tag = parser.name
                // Take a requested gid1 "A1" and plmn "12345". An element with gid1 "" or "A1" and
                // plmn "12345" matches; gid1 "B2" or plmn "54321" does not, because plmn must
                // always be equal. Every later matching element is read too and overwrites the
                // values it sets.
                if (tag == "mma_config" && (mmaConfigGid1 == mmaGid1 || mmaGid1.isEmpty()) && mmaConfigPlmn == mmaPlmn) {
                    version = parser.getAttributeValue(null, "version")
                    logW("gid1: $mmaGid1 - plmn: $mmaPlmn")
                    logI("config version: $version")
                    isConfigFound = true
                    // endTag is assigned only on a match; the continue in the else branch means
                    // the inner loop never runs with it unassigned.
                    endTag = false
                }else{
                    continue
                }

                // Reads the matched element's children until its own END_TAG or the end of the
                // document. tag is "mma_config" here, so the end tags of child elements do not
                // stop it.
                while (!endTag) {
                    // check for variables name and get data
                    val next = parser.next()
                    // A document that ends inside the element also ends the inner loop.
                    if (next == XmlPullParser.END_DOCUMENT) {
                        endTag = true
                    } else {
                        if ((next == XmlPullParser.END_TAG) && (tag == parser.name)) {
                            // mma config ends here
                            logV("END TAG: " + parser.name)
                            endTag = true
                        } else {
                            // parser.name is null on TEXT events, so only start and end tags reach
                            // the when.
                            if (parser.name != null) {
                                val valueTag: String = parser.name
                                logI("MMA config parser name: ${parser.name}")
                                when (parser.name) {
                                    "string" -> {
                                        val value = parser.getAttributeValue(null, "name")
                                        // For a string leaf, next() moves onto its TEXT. An empty
                                        // element lands on its END_TAG instead, where text is null
                                        // and the URL becomes "". Other string names are ignored.
                                        if (value == "terms_conditions") {
                                            parser.next()
                                            logI("$valueTag - $value: ${parser.text}")
                                            termsConditionsUrl = parser.text ?: ""
                                        } else if (value == "privacy_policy") {
                                            parser.next()
                                            logI("$valueTag - $value: ${parser.text}")
                                            privacyPolicyUrl = parser.text ?: ""
                                        }
                                    }

                                    "dranenor_sdk" -> {
                                        // Section readers start on the section's start tag and
                                        // return on its end tag, so this loop resumes after the
                                        // whole section.
                                        dranenorBackgroundConfig = getDranenorBackgroundConfig(parser)
                                    }

                                    "dranenor_manual_test" -> {
                                        dranenorManualConfig = getDranenorManualConfig(parser)
                                    }

                                    "heartbeat" -> {
                                        hearBeatConfig = getHeartBeatConfig(parser)
                                    }

                                    "dish_roadrunner_sdk" -> {
                                        dishRoadrunnerConfig = getDishRoadrunnerConfig(parser)
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (exception: Exception) {
            // A parse error ends the scan but keeps everything read so far, and the config is
            // still built below.
            Log.e("MMAConfigParser", "Get MMA Config Parsing error: ${exception.message}")
        }
        Log.d("MMAConfigParser", version?.toDoubleOrNull().toString())
        // version becomes a Double with 1.0 as the fallback: "2.5" gives 2.5, while "v2" or a
        // missing attribute gives 1.0. The arguments are positional, so their order must follow
        // the MMAConfig constructor.
        return MMAConfig(
            name ?: "",
            mmaConfigGid1,
            mmaConfigPlmn,
            version?.toDoubleOrNull() ?: 1.0,
            isConfigFound,
            termsConditionsUrl,
            privacyPolicyUrl,
            dranenorBackgroundConfig ?: DranenorBackgroundConfig(),
            dranenorManualConfig ?: DranenorManualConfig(),
            hearBeatConfig ?: HearBeatConfig(),
            dishRoadrunnerConfig ?: DishRoadrunnerConfig()
        )
    }

    /**
     * Reads leaves of the dranenor_sdk section until its closing tag. It is called with the parser on
     * the section's start tag, whose name becomes the end marker. Unknown leaf names are ignored,
     * and absent ones keep the defaults set above.
     */
    private fun getDranenorBackgroundConfig(parser: XmlPullParser): DranenorBackgroundConfig {
        Log.d("MMAConfigParser", "get dranenor background config")
        var sdkEnabled = false
        var backgroundTest = ""
        var backgroundScan = ""
        var speedTestInterval = 0
        var bgScanInterval = 0
        var allowBgScanOnIntRoam = false
        var allowBgScanOnDomRoam = false
        var allowSpeedTestOnIntRoam = false
        var allowSpeedTestOnDomRoam = false
        var endTag = false
        // The start tag's name, here "dranenor_sdk", is the end marker. Leaf end tags such as
        // </boolean> carry other names and do not stop the loop. The do-while's first next()
        // leaves the section start tag.
        val tag: String = parser.name
        do {
            val next = parser.next()
            // If the document ends before the section's end tag, the reader returns what it has so
            // far.
            if (next == XmlPullParser.END_DOCUMENT) {
                endTag = true
            } else {
                if ((next == XmlPullParser.END_TAG) && (tag == parser.name)) {
                    logV("END TAG: " + parser.name)
                    endTag = true
                } else {
                    if (parser.name != null) {
                        logW("Dranenor Background parser name: ${parser.name}")
                        // Leaves are told apart by their name attribute rather than their element
                        // name, so the element type (boolean, int or string) does not decide the
                        // branch.
                        val name = parser.getAttributeValue(null, "name")
                        when (name) {
                            "sdk_enabled" -> {
                                parser.getAttributeValue(
                                    null, "value"
                                )?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - sdkEnabled: $it")
                                        // A yes/no flag: "yes" in any case, such as "YES", gives
                                        // true; any other non-blank value, such as "true", gives
                                        // false. A blank or absent value keeps the default and
                                        // skips the extra next().
                                        sdkEnabled = it.equals("yes", true)
                                        // Steps onto the leaf's END_TAG, whose name differs from
                                        // the section tag, so the loop's own next() continues
                                        // after it.
                                        parser.next()
                                    }
                                }
                            }
                            "background_speedtest_config" -> {
                                // For text leaves, the first next() moves onto the element's TEXT
                                // and the second onto its END_TAG. With an empty element the first
                                // next() already reaches the END_TAG, text is null, and the
                                // default "" stays.
                                parser.next()
                                parser.text?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - backgroundTest: $it")
                                        backgroundTest = it
                                        parser.next()
                                    }
                                }
                            }
                            "background_scan_config" -> {
                                parser.next()
                                parser.text?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - backgroundScan: $it")
                                        backgroundScan = it
                                        parser.next()
                                    }
                                }
                            }
                            "speedtest_interval" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - speedTestInterval: $it")
                                        // Integers fall back to 0 when not numeric, so "60" gives
                                        // 60 and "1h" gives 0.
                                        speedTestInterval = it.toIntOrNull() ?: 0
                                        parser.next()
                                    }
                                }
                            }
                            "bgscan_interval" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - bgScanInterval: $it")
                                        bgScanInterval = it.toIntOrNull() ?: 0
                                        parser.next()
                                    }
                                }
                            }
                            "bgscan_domestic_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowBgScanOnDomRoam: $it")
                                        allowBgScanOnDomRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "bgscan_international_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowBgScanOnIntRoam: $it")
                                        allowBgScanOnIntRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "speedtest_international_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowSpeedTestOnIntRoam: $it")
                                        allowSpeedTestOnIntRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "speedtest_domestic_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowSpeedTestOnDomRoam: $it")
                                        allowSpeedTestOnDomRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } while (!endTag)

        // The arguments are positional, so this order must follow the DranenorBackgroundConfig
        // constructor. saveMMAConfig reads the second one back as speedTest.
        return DranenorBackgroundConfig(sdkEnabled,
            backgroundTest,
            backgroundScan,
            speedTestInterval,
            bgScanInterval,
            allowBgScanOnDomRoam,
            allowBgScanOnIntRoam,
            allowSpeedTestOnDomRoam,
            allowSpeedTestOnIntRoam
        )
    }

    /**
     * Same reading scheme for the dranenor_manual_test section: one flag, a text config and two
     * roaming flags.
     */
    private fun getDranenorManualConfig(parser: XmlPullParser): DranenorManualConfig {
        Log.d("MMAConfigParser", "get dranenor manual config")
        var sdkEnabled = false
        var manualTestConfig = ""
        var allowOnDomesticRoam = false
        var allowOnInternationalRoam = false
        var endTag = false
        val tag: String = parser.name
        do {
            val next = parser.next()
            if (next == XmlPullParser.END_DOCUMENT) {
                endTag = true
            } else {
                if ((next == XmlPullParser.END_TAG && (tag == parser.name))) {
                    logV("END TAG: " + parser.name)
                    endTag = true
                } else {
                    if (parser.name != null) {
                        logW("Dranenor manual test parser name: ${parser.name}")
                        val name = parser.getAttributeValue(null, "name")
                        when (name) {
                            "manual_test_enabled" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - manual_test_enabled: $it")
                                        // manual_test_enabled fills the first constructor
                                        // argument, which saveMMAConfig reads back as sdkEnabled.
                                        sdkEnabled = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "manual_test_config" -> {
                                parser.next()
                                parser.text?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - manualTestConfig: $it")
                                        manualTestConfig = it
                                        parser.next()
                                    }
                                }
                            }
                            "domestic_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowOnDomesticRoam: $it")
                                        allowOnDomesticRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "international_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowOnInternationalRoam: $it")
                                        allowOnInternationalRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } while (!endTag)

        // saveMMAConfig reads the last two back as allowOnDomRoam and allowOnIntRoam, so this
        // order must follow the DranenorManualConfig constructor.
        return DranenorManualConfig(sdkEnabled,
            manualTestConfig,
            allowOnDomesticRoam,
            allowOnInternationalRoam
        )
    }

    /**
     * Reads the heartbeat section: sdk_enabled as yes/no, and interval as an integer that
     * HeartbeatProcess uses as minutes. An absent interval stays 15, while a non-numeric one such
     * as "abc" becomes 0.
     */
    private fun getHeartBeatConfig(parser: XmlPullParser): HearBeatConfig {
        Log.d("MMAConfigParser", "get heartbeat config")
        var parserSdkEnabled = false
        var parserInterval = 15
        var endTag = false
        val tag: String = parser.name
        do {
            val next = parser.next()
            if (next == XmlPullParser.END_DOCUMENT) {
                endTag = true
            } else {
                if ((next == XmlPullParser.END_TAG) && (tag == parser.name)) {
                    logV("END TAG: " + parser.name)
                    endTag = true
                } else {
                    if (parser.name != null) {
                        logW("HearBeat parser name: ${parser.name}")
                        val name = parser.getAttributeValue(null, "name")

                        // name?.let skips leaves without a name attribute, and the if/else chain
                        // picks branches the same way the when in the other readers does.
                        name?.let {
                            if (name == "sdk_enabled") {
                                parser.getAttributeValue(null, "value")?.let { paramText ->
                                    if (paramText.isNotBlank()) {
                                        logI("$tag - sdkEnabled: $paramText")
                                        parserSdkEnabled = paramText.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            } else if (name == "interval") {
                                parser.getAttributeValue(null, "value")?.let { paramText ->
                                    if (paramText.isNotBlank()) {
                                        logI("$tag - parserInterval: $paramText")
                                        parserInterval = paramText.toIntOrNull() ?: 0
                                        parser.next()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } while (!endTag)

        return HearBeatConfig(parserSdkEnabled, parserInterval)
    }

    /**
     * Reads the dish_roadrunner_sdk section. domestic_roam and international_roam here are
     * separate from the same names in dranenor_manual_test, because each reader only sees its own
     * section.
     */
    private fun getDishRoadrunnerConfig(parser: XmlPullParser): DishRoadrunnerConfig {
        Log.d("MMAConfigParser", "get dishroadrunner config")
        var parserSdkEnabled = false
        var parserCallEventEnabled = false
        var parserScanEnabled = false
        var wifiScanEnabled = false
        // Numeric roadrunner settings default to 0, both when absent and when not numeric.
        var parserKafkaState = 0
        var parserKafkaUpload = 0
        var parserScanInterval = 0
        var allowOnDomRoam = false
        var allowOnIntRoam = false
        var endTag = false
        val tag: String = parser.name
        do {
            val next = parser.next()
            if (next == XmlPullParser.END_DOCUMENT) {
                endTag = true
            } else {
                if ((next == XmlPullParser.END_TAG && (tag == parser.name))) {
                    logV("END TAG: " + parser.name)
                    endTag = true
                } else {
                    if (parser.name != null) {
                        logW("Dish Roadrunner parser attribute type: ${parser.name}")
                        val name = parser.getAttributeValue(null, "name")
                        when (name) {
                            "sdk_enabled" -> {
                                parser.getAttributeValue(
                                    null, "value"
                                )?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - sdkEnabled: $it")
                                        parserSdkEnabled = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "dr_wifi_scan_enabled" -> {
                                parser.getAttributeValue(
                                    null, "value"
                                )?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - WiFiScanEnabled: $it")
                                        wifiScanEnabled = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "dr_call_event_enabled" -> {
                                parser.getAttributeValue(
                                    null, "value"
                                )?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - callEventEnabled: $it")
                                        parserCallEventEnabled = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "dr_scan_enabled" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - scanEnabled: $it")
                                        parserScanEnabled = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "kafka_state" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - kafkaState: $it")
                                        // kafka_state, kafka_upload and scan_interval all go
                                        // through toIntOrNull, so "5" gives 5 and "" keeps 0
                                        // without the extra next().
                                        parserKafkaState = it.toIntOrNull() ?: 0
                                        parser.next()
                                    }
                                }
                            }
                            "kafka_upload" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - kafkaUpload: $it")
                                        parserKafkaUpload = it.toIntOrNull() ?: 0
                                        parser.next()
                                    }
                                }
                            }
                            "scan_interval" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - Scan interval: $it")
                                        parserScanInterval = it.toIntOrNull() ?: 0
                                        parser.next()
                                    }
                                }
                            }
                            "domestic_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowOnDomesticRoam: $it")
                                        allowOnDomRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                            "international_roam" -> {
                                parser.getAttributeValue(null, "value")?.let {
                                    if (it.isNotBlank()) {
                                        logI("$tag - allowOnInternationalRoam: $it")
                                        allowOnIntRoam = it.equals("yes", true)
                                        parser.next()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } while (!endTag)

        // The arguments are positional, so their order, not the order the leaves were read in,
        // must follow the DishRoadrunnerConfig constructor.
        return DishRoadrunnerConfig(
            parserSdkEnabled,
            parserCallEventEnabled,
            parserScanEnabled,
            wifiScanEnabled,
            parserKafkaState,
            parserKafkaUpload,
            parserScanInterval,
            allowOnDomRoam,
            allowOnIntRoam
        )
    }

    /**
     * Writes the config as one mma_config inside mma_config_list and stores the text under
     * mma_config_key, replacing any earlier value. Nothing is written when DeviceUtil reports no
     * SIM. Each value goes into the element and name attribute its reader looks for, so a saved
     * config round-trips through getConfig.
     */
    fun saveMMAConfig(mmaConfig: MMAConfig) {
        if (!DeviceUtil.isSimInserted(context)) {
            logI("No need to save MMA config, SIM is not inserted")
            return
        }
        // The writer collects the text, which is stored only after endDocument has run without an
        // exception.
        val xmlSerializer: XmlSerializer = Xml.newSerializer()
        val writer = StringWriter()
        try {
            xmlSerializer.setOutput(writer)
            // The true flag writes standalone="yes" in the XML declaration.
            xmlSerializer.startDocument("UTF-8", true)
            with(xmlSerializer) {
                startTagWithDefaultNameSpace("mma_config_list")
                startTagWithDefaultNameSpace("mma_config")
                // gid1 and plmn are the ones the config was requested with, so a later getConfig
                // with the same pair matches this element. Version 1.0 is written as "1.0" and
                // reads back as 1.0.
                attributeWithDefaultNameSpace("name", mmaConfig.name)
                attributeWithDefaultNameSpace("gid1", mmaConfig.gid1)
                attributeWithDefaultNameSpace("plmn", mmaConfig.plmn)
                attributeWithDefaultNameSpace(
                    "version", mmaConfig.version.toString()
                )

                startTagWithDefaultNameSpace("string")
                attributeWithDefaultNameSpace("name", "terms_conditions")
                // text() escapes markup characters, so a URL containing & or < reads back
                // unchanged.
                text(mmaConfig.termsConditionsUrl)
                endTagWithDefaultNameSpace("string")

                startTagWithDefaultNameSpace("string")
                attributeWithDefaultNameSpace("name", "privacy_policy")
                text(mmaConfig.privacyPolicyUrl)
                endTagWithDefaultNameSpace("string")

                // Each section is opened, filled with typed leaves that carry a name attribute,
                // and closed before the next section starts, which is the nesting the section
                // readers expect.
                startTagWithDefaultNameSpace("dranenor_sdk")
                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "sdk_enabled")
                // Flags are written through toAttributeValue, and the readers set a flag true only
                // when this text equals "yes", ignoring case.
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorBackgroundConfig.sdkEnabled.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("string")
                attributeWithDefaultNameSpace("name", "background_speedtest_config")
                // The background speed test text goes under background_speedtest_config, which the
                // reader stores in the second constructor argument.
                text(mmaConfig.dranenorBackgroundConfig.speedTest)
                endTagWithDefaultNameSpace("string")

                startTagWithDefaultNameSpace("string")
                attributeWithDefaultNameSpace("name", "background_scan_config")
                text(mmaConfig.dranenorBackgroundConfig.backgroundScan)
                endTagWithDefaultNameSpace("string")

                // Numbers go in a value attribute, like the flags, while only string leaves carry
                // text content.
                startTagWithDefaultNameSpace("int")
                attributeWithDefaultNameSpace("name", "speedtest_interval")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorBackgroundConfig.speedTestInterval.toString()
                )
                endTagWithDefaultNameSpace("int")

                startTagWithDefaultNameSpace("int")
                attributeWithDefaultNameSpace("name", "bgscan_interval")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorBackgroundConfig.bgScanInterval.toString()
                )
                endTagWithDefaultNameSpace("int")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "bgscan_domestic_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorBackgroundConfig.allowBgScanOnDomRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "bgscan_international_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorBackgroundConfig.allowBgScanOnIntRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "speedtest_domestic_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorBackgroundConfig.allowSpeedTestOnDomRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "speedtest_international_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorBackgroundConfig.allowSpeedTestOnIntRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")
                endTagWithDefaultNameSpace("dranenor_sdk")

                startTagWithDefaultNameSpace("dranenor_manual_test")
                startTagWithDefaultNameSpace("boolean")
                // The manual flag is written as manual_test_enabled, not sdk_enabled, because that
                // is the name getDranenorManualConfig looks for.
                attributeWithDefaultNameSpace("name", "manual_test_enabled")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorManualConfig.sdkEnabled.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("string")
                attributeWithDefaultNameSpace("name", "manual_test_config")
                text(mmaConfig.dranenorManualConfig.manualTestConfig)
                endTagWithDefaultNameSpace("string")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "domestic_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorManualConfig.allowOnDomRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "international_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dranenorManualConfig.allowOnIntRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")
                endTagWithDefaultNameSpace("dranenor_manual_test")

                // Only sdk_enabled and interval are written for the heartbeat; they are the two
                // names getHeartBeatConfig reads.
                startTagWithDefaultNameSpace("heartbeat")
                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "sdk_enabled")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.hearBeatConfig.sdkEnabled.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("int")
                attributeWithDefaultNameSpace("name", "interval")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.hearBeatConfig.interval.toString()
                )
                endTagWithDefaultNameSpace("int")
                endTagWithDefaultNameSpace("heartbeat")

                // The roadrunner section writes nine leaves, one for each name the reader handles.
                startTagWithDefaultNameSpace("dish_roadrunner_sdk")
                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "sdk_enabled")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.sdkEnabled.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "dr_call_event_enabled")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.drCallEventEnabled.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "dr_scan_enabled")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.drScanEnabled.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "dr_wifi_scan_enabled")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.drWiFiScanEnabled.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                // The integers are written as decimal text, which toIntOrNull reads back exactly.
                startTagWithDefaultNameSpace("int")
                attributeWithDefaultNameSpace("name", "kafka_state")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.kafkaState.toString()
                )
                endTagWithDefaultNameSpace("int")

                startTagWithDefaultNameSpace("int")
                attributeWithDefaultNameSpace("name", "kafka_upload")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.kafkaUpload.toString()
                )
                endTagWithDefaultNameSpace("int")

                startTagWithDefaultNameSpace("int")
                attributeWithDefaultNameSpace("name", "scan_interval")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.scanInterval.toString()
                )
                endTagWithDefaultNameSpace("int")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "domestic_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.allowOnDomRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")

                startTagWithDefaultNameSpace("boolean")
                attributeWithDefaultNameSpace("name", "international_roam")
                attributeWithDefaultNameSpace(
                    "value", mmaConfig.dishRoadrunnerConfig.allowOnIntRoam.toAttributeValue()
                )
                endTagWithDefaultNameSpace("boolean")
                endTagWithDefaultNameSpace("dish_roadrunner_sdk")

                // Closing order mirrors opening order, since each section was already closed
                // before the next one was opened.
                endTagWithDefaultNameSpace("mma_config")
                endTagWithDefaultNameSpace("mma_config_list")
                endDocument()
            }
            Log.w("MMAConfigParser", "saving device configuration: $writer")
            // commit writes synchronously before returning. Its result is ignored, and any
            // serializer exception above skips the write entirely.
            sharedPreferences.edit().putString("mma_config_key", writer.toString()).commit()
        } catch (e: Exception) {
            Log.e("MMAConfigParser", "String Writer Error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Removes only the stored XML from the dish_preference file, so the next getConfig(gid1, plmn)
     * reads the asset again.
     */
    fun clearMMAConfig() {
        Log.d("MMAConfigParser", "mmaconfig clear is called in Parser")
        sharedPreferences.edit().remove("mma_config_key").commit()
    }

    /**
     * The three loggers use the literal tag "MMAConfigParser", which equals the file-level TAG.
     */
    private inline fun logI(message: String) = Log.i("MMAConfigParser", message)
    private inline fun logV(message: String) = Log.v("MMAConfigParser", message)
    private inline fun logW(message: String) = Log.w("MMAConfigParser", message)
}
