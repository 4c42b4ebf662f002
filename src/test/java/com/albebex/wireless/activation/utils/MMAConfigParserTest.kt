/*
 * Tests MMAConfigParser, both against the shipped config asset and against XML built inline. The
 * inline XML is passed in a TestConfig of plmn, gid1 and body. The tests cover which entry matches
 * the SIM, how each section's boolean and int leaves are read, and that a saved config reads back
 * equal until MMAConfigManager clears it.
 */
package com.albebex.wireless.activation.utils

import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.data.model.DishRoadrunnerConfig
import com.albebex.wireless.activation.data.model.DranenorBackgroundConfig
import com.albebex.wireless.activation.data.model.DranenorManualConfig
import com.albebex.wireless.activation.data.model.HearBeatConfig
import com.albebex.wireless.activation.data.model.TestConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MMAConfigParserTest {
    /**
     * Wraps body in a single entry for plmn 313340, version 2.5, with the given gid1. An empty
     * gid1 writes gid1="".
     */
    private fun xml(gid1: String, body: String) =
        """<mma_config_list><mma_config name="n" gid1="$gid1" plmn="313340" version="2.5">$body</mma_config></mma_config_list>"""

    @Test
    fun theShippedAssetFillsEverySection() {
        TestDevice.insertSim()
        // With only gid1 and plmn given, the parser reads the shipped asset. The expected values
        // below, version 1.0 included, are that asset's.
        val config = MMAConfigParser(app).getConfig("6538", "313340")

        assertTrue(config.hasValidConfig)
        assertEquals(1.0, config.version, 0.0)
        assertTrue(config.termsConditionsUrl.startsWith("https://"))
        assertEquals(DranenorBackgroundConfig(true, "bg-speedtest", "bg-scan", 10080, 60), config.dranenorBackgroundConfig)
        assertEquals(DranenorManualConfig(true, "manual-speedtest"), config.dranenorManualConfig)
        assertEquals(HearBeatConfig(true, 15), config.hearBeatConfig)
        assertEquals(DishRoadrunnerConfig(false, false, false, false, 0, 0, 15, false, false), config.dishRoadrunnerConfig)
    }

    @Test
    fun sectionsReadTheirOwnLeavesAndOnlyYesTurnsAFlagOn() {
        // The values are chosen to probe the parsing. "true" and "YES" test what counts as on,
        // "ten" is not a number, and the background section is left out.
        val config = MMAConfigParser(app).getConfig(TestConfig("313340", "6538", "", xml("6538", """
            <dranenor_manual_test><boolean name="manual_test_enabled" value="true"/>
              <boolean name="domestic_roam" value="YES"/></dranenor_manual_test>
            <heartbeat><int name="interval" value="ten"/></heartbeat>
            <dish_roadrunner_sdk><boolean name="sdk_enabled" value="yes"/>
              <boolean name="international_roam" value="yes"/><int name="kafka_state" value="2"/></dish_roadrunner_sdk>""")))

        assertEquals(2.5, config.version, 0.0)
        // manual_test_enabled "true" reads as off, while domestic_roam "YES" reads as on. So only
        // yes, in any case, sets a flag.
        assertEquals(DranenorManualConfig(false, "", true, false), config.dranenorManualConfig)
        // An interval that does not parse leaves 0, and with no sdk_enabled leaf the heartbeat
        // stays off.
        assertEquals(HearBeatConfig(false, 0), config.hearBeatConfig)
        assertEquals(DishRoadrunnerConfig(true, false, false, false, 2, 0, 0, false, true), config.dishRoadrunnerConfig)
        // A section missing from the XML leaves its config disabled.
        assertFalse(config.dranenorBackgroundConfig.sdkEnabled)
    }

    @Test
    fun anEntryMatchesItsPlmnWithItsOwnGid1OrNone() {
        val parser = MMAConfigParser(app)
        // An entry with an empty gid1 matches any gid1 of its plmn.
        assertTrue(parser.getConfig(TestConfig("313340", "6538", "", xml("", ""))).hasValidConfig)
        // A different gid1 on the same plmn gives no valid config.
        assertFalse(parser.getConfig(TestConfig("313340", "6538", "", xml("6230", ""))).hasValidConfig)
        // The right gid1 under a different plmn also fails.
        assertFalse(parser.getConfig(TestConfig("310410", "6538", "", xml("6538", ""))).hasValidConfig)
    }

    @Test
    fun aSavedConfigReadsBackWholeUntilCleared() {
        TestDevice.insertSim()
        val parser = MMAConfigParser(app)
        val fetched = parser.getConfig(TestConfig("313340", "6538", "", xml("6538", """
            <dranenor_manual_test><boolean name="manual_test_enabled" value="yes"/>
              <boolean name="domestic_roam" value="yes"/><boolean name="international_roam" value="yes"/>
            </dranenor_manual_test>""")))

        // After saving, the plain lookup returns the saved config, equal in every field, instead
        // of the asset.
        parser.saveMMAConfig(fetched)
        assertEquals(fetched, parser.getConfig("6538", "313340"))

        MMAConfigManager.clearMMAConfig(app)
        // Clearing drops the saved copy, so the lookup falls back to the asset's version 1.0.
        assertEquals(1.0, parser.getConfig("6538", "313340").version, 0.0)
    }
}
