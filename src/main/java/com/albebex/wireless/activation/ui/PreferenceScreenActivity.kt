/*
 * Lets the user choose the production or test environment and turn debug logging on or off, and
 * persists both choices in shared preferences under "is_debug" and "debug_log". Choosing a spinner
 * entry saves "is_debug" and asks SplashViewModel for the device config. The view model answers
 * through the LiveData observed in onCreate, and those events reach onTestConfigEvent. An error
 * event sets isError and reselects the stored environment, so the next onItemSelected shows a
 * toast instead of fetching again. A success event stores the test config, fetches the device
 * config and clears the registration flag.
 */
package com.albebex.wireless.activation.ui

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.activity.viewModels
import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.adapter.EnvironmentAdapter
import com.albebex.wireless.activation.data.model.TestConfigEvent
import com.albebex.wireless.activation.databinding.LayoutPreferenceFragmentBinding
import com.albebex.wireless.activation.ui.base.BaseActivity
import com.albebex.wireless.activation.ui.splash.SplashViewModel
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.SharedPreferencesUtils

class PreferenceScreenActivity : BaseActivity() {

    private lateinit var adapter: EnvironmentAdapter
    private lateinit var binding: LayoutPreferenceFragmentBinding
    private val splashViewModel: SplashViewModel by viewModels()
    /**
     * Set only by an error event; the next onItemSelected consumes it by showing a toast and
     * resetting it to false instead of requesting the config.
     */
    var isError = false
    override fun getScreenName(): String {
        return Screens.PREFERENCE_SCREEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LayoutPreferenceFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered before initView attaches the spinner listener, so config requests made from a
        // selection already have an observer; the observer is lifecycle-aware and receives events
        // only while this activity is active.
        splashViewModel.onTestConfigEvent().observe(this) { onTestConfigEvent(it) }
        initView()
        debugLogsCheckListener()
    }


    private fun initView() {
        // Order matters: index 0 is production and index 1 is test, matching
        // selectEnvironment and the position check below.
        val list = arrayListOf(getString(R.string.env_prod_text))
        list.add(getString(R.string.env_test_text))

        val xReferenceId = SharedPreferencesUtils.getString(this, "key_x_ref_id")
        // A missing key yields false, so a fresh install opens on production (index 0).
        val environmentIsTest = SharedPreferencesUtils.getBoolean(this, "is_debug", false)
        DLog.d("DebugLogValonload:", DLog.logEnabled.toString())
        val debugLog = SharedPreferencesUtils.getBoolean(this, "debug_log", false)

        binding.apply {
            txtXrefVal.text = xReferenceId
            // The switch state is restored before debugLogsCheckListener attaches its listener in
            // onCreate, so this restore neither saves the preference again nor changes
            // DLog.logEnabled.
            swDebug?.isChecked = debugLog
        }

        adapter = EnvironmentAdapter(this, list)
        binding.SpnEnvironment?.adapter = adapter

        // Called before the listener is attached, so this call itself does not run the listener
        // code below.
        selectEnvironment(environmentIsTest)

        binding.SpnEnvironment?.let {
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    // With two entries, position 0 is production and every other position falls to
                    // the test branch.
                    val selectedItem = list[position]
                    // The string check compares against the same resource used for index 0, so in
                    // practice position alone decides the branch.
                    if (position == 0 && selectedItem == getString(R.string.env_prod_text)) {
                        parent?.context?.let {
                            SharedPreferencesUtils.save(
                                it, "is_debug",
                                false
                            )
                        }
                        if (isError) {
                            // Cleared here and on the test branch, so the next selection fetches
                            // config again.
                            isError = !isError
                            DLog.d("DebugLogValonloadonPositionzero:", DLog.logEnabled.toString())
                            Toast.makeText(parent?.context, "Error Response Prod", Toast.LENGTH_LONG).show()
                        } else {
                            DLog.d("DebugLogValonloadonPositionzero:", DLog.logEnabled.toString())
                            // Only exceptions thrown synchronously by getDeviceConfig are caught
                            // here; they are logged and dropped, and "is_debug" stays as just
                            // saved.
                            try {
                                parent?.let { adapterView ->
                                    splashViewModel.getDeviceConfig(adapterView.context)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                DLog.d("preferenceProdException", e.toString())
                            }
                        }
                    } else {
                        // The test branch saves "is_debug" before fetching, mirroring the
                        // production branch with the opposite value.
                        parent?.context?.let {
                            SharedPreferencesUtils.save(
                                it, "is_debug", true
                            )
                        }
                        DLog.d("DebugLogValonloadonPositionOne:", DLog.logEnabled.toString())
                        if (isError) {
                            isError = !isError
                            DLog.d(
                                "DebugLogValonloadonPositionOne:", DLog.logEnabled.toString()
                            )
                            parent?.let { adapterView ->
                                Toast.makeText(adapterView.context, "Error Response Test", Toast.LENGTH_LONG)
                                    .show()
                            }
                        } else {
                            try {
                                parent?.let { adapterView ->
                                    splashViewModel.getDeviceConfig(adapterView.context)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                DLog.d("preferenceTestException", e.toString())
                            }
                            DLog.d(
                                "DebugLogValonloadonPositionOne:", DLog.logEnabled.toString()
                            )
                        }

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        binding.backButton?.setOnClickListener { finish() }
    }

    /**
     * The saved "debug_log" value is what SplashActivity reads at startup to set DLog.logEnabled,
     * so the choice outlives this process.
     */
    private fun debugLogsCheckListener() {
        binding.swDebug?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                enableDebugLogs(true)
                SharedPreferencesUtils.save(this, "debug_log", true)
            } else {
                enableDebugLogs(false)
                SharedPreferencesUtils.save(this, "debug_log", false)
            }
        }
    }

    /**
     * Maps the stored flag to a spinner index: true selects 1 (test) and false selects 0
     * (production).
     */
    private fun selectEnvironment(isTest: Boolean) {
        if (isTest) {
            binding.SpnEnvironment?.setSelection(1)
        } else {
            binding.SpnEnvironment?.setSelection(0)
        }
    }

    /**
     * DLog.logEnabled is shared through DLog, so this affects logging outside this screen too.
     */
    private fun enableDebugLogs(enabled: Boolean) {
        DLog.logEnabled = enabled
        DLog.d("DebugLogVal:", DLog.logEnabled.toString())
    }

    /**
     * Event types other than OnError and GetTestConfig are ignored.
     */
    private fun onTestConfigEvent(testConfigEvent: TestConfigEvent) {
        if (testConfigEvent is TestConfigEvent.OnError) {

            // Must be set before selectEnvironment below, whose selection change reaches
            // onItemSelected.
            isError = true
            // The value is read before the new request and written back unchanged at the save
            // below, so an error keeps the last chosen environment.
            val environmentIsTest = SharedPreferencesUtils.getBoolean(this, "is_debug", false)
            splashViewModel.getDeviceConfig(this)
            DLog.d("SplashViewModel response error:", Unit.toString())
            SharedPreferencesUtils.save(this, "is_debug", environmentIsTest)
            selectEnvironment(environmentIsTest)
        } else if (testConfigEvent is TestConfigEvent.GetTestConfig) {
            // Passes the application, or null when it is not a NetworkCompanion.
            MMAConfigManager.updateMMAConfigPreference(application as? NetworkCompanion, testConfigEvent.testConfig)
            splashViewModel.getDeviceConfig(this)
            DLog.d("SplashViewModel response:", Unit.toString())

            // Removes the key named by R.string.is_device_reference_registered, so later reads of
            // it return their default.
            SharedPreferencesUtils.remove(this, getString(R.string.is_device_reference_registered))
        }
    }
}
