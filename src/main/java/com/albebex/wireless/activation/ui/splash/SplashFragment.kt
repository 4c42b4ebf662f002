/*
 * Shows the first-run consent screen, or goes straight to MainActivity when the stored
 * terms-agreed flag is already true. onViewCreated reads the stored terms and location flags,
 * subscribes to the view model's test-config events, and then either launches MainActivity or
 * builds the consent view. The continue button saves the agreement, the location choice and a
 * reset config-downloaded flag, sends analytics, starts the SDKs and launches MainActivity through
 * a result launcher whose result closes the host activity. Config events rebuild the clickable
 * terms text from MMAConfigManager, using fixed links when the config URLs are blank. Speed-test
 * sender extras from the host intent are passed on to MainActivity and used to report a result
 * when the user leaves without agreeing.
 */
package com.albebex.wireless.activation.ui.splash

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.albebex.logger.AnalyticsEvents
import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.data.model.MMAConfig
import com.albebex.wireless.activation.data.model.SpeedTestData
import com.albebex.wireless.activation.data.model.SpeedTestResult
import com.albebex.wireless.activation.data.model.TestConfigEvent
import com.albebex.wireless.activation.databinding.FragmentSplashBinding
import com.albebex.wireless.activation.ui.MainActivity
import com.albebex.wireless.activation.ui.base.BaseFragment
import com.albebex.wireless.activation.ui.base.TermsSpan
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.Info
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.PermissionManager
import com.albebex.wireless.activation.utils.ResourceFetcher
import com.albebex.wireless.activation.utils.SDKManager
import com.albebex.wireless.activation.utils.finishAndSetResult
import com.albebex.wireless.activation.utils.safeNavigate
import com.albebex.wireless.activation.utils.SharedPreferencesUtils

class SplashFragment : BaseFragment() {

    private var _binding: FragmentSplashBinding? = null
    /**
     * Non-null view of the binding, valid only between onCreateView and onDestroyView; outside
     * that window _binding is null and this throws.
     */
    private val binding get() = _binding!!
    /**
     * Set to true only by getDeviceConfig, when it writes the downloaded flag for the first time.
     */
    var hasConfigurationAlreadyDownloaded = false
    private lateinit var sp: SharedPreferences
    private val TAG_SPLASH = "SplashFragment"
    private val splashViewModel:SplashViewModel by viewModels()
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. When MainActivity returns result code 2, the host activity
     * finishes with 2; any other code, including a cancel, calls finishAndSetResult with no
     * argument.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if(it.resultCode==2){
            activity?.finishAndSetResult(2)
        }

        else{
            activity?.finishAndSetResult()
        }
    }
    /**
     * The initial true is overwritten from preferences (default false) in onViewCreated before it
     * is read; the continue button and the onDestroy observer in initView depend on it.
     */
    var isTermsOfServiceAgreed = true
    var locationToggle = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSplashBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sp = view.context.getSharedPreferences(
            getString(R.string.dish_preference), Context.MODE_PRIVATE)
        // A missing key reads as false, so a fresh install sees the consent view.
        isTermsOfServiceAgreed=SharedPreferencesUtils.getBoolean(requireContext(),
            getString(R.string.IS_TERMS_OF_SERVICE_AGREED),false)


        locationToggle=SharedPreferencesUtils.getBoolean(requireContext(),
            getString(R.string.LOCATION_TOGGLE),false)
        DLog.d(TAG_SPLASH, "Spalshviewcreate:" + isTermsOfServiceAgreed)
                    // Subscribed before the branch so config events reach onTestConfigEvent on
                    // both paths; binding it to viewLifecycleOwner stops delivery once the view is
                    // gone, so updateViews never runs against a null binding.
                    splashViewModel.onTestConfigEvent().observe(viewLifecycleOwner) { testConfigEvent ->
                        onTestConfigEvent(testConfigEvent)
                    }

        // Agreed users skip the consent UI; MainActivity starts from here and its result finishes
        // this activity through the launcher.
        if (isTermsOfServiceAgreed){
            toMainActivity()
        }else{
                initView()
        }
    }

    /**
     * Lifecycle method invoked when the user moves away from the fragment.
     */
    override fun onPause() {
        super.onPause()
        DLog.d(TAG_SPLASH, "onSplashPause:")
    }

    /**
     * Life Cycle method resume
     */
    override fun onResume() {
        super.onResume()
        setStatusBarColor(requireActivity())
        DLog.d(TAG_SPLASH, "onSplashResume:")
    }

    /**
     * Shows the setup view again when the app has no carrier privileges and the terms were already agreed.
     */
    private fun shouldBackToSetup() {
        val telephonyManager = requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // True only when this app holds carrier privileges for the current subscription.
        val hasCarrierPrivileges = telephonyManager.hasCarrierPrivileges()
        logI("has carrier privileges: $hasCarrierPrivileges")
        if (!hasCarrierPrivileges && isTermsOfServiceAgreed) {
                initView()
        }
    }

    /**
     * Slection of location info, when switching the opt in agreement toggle and related information about the location consent
     */
    private fun initView() {
        DLog.d(TAG_SPLASH, "onSplashViewCreated:")

        // The config is cleared before it is read, so the values logged below are those of the
        // cleared config, and the terms text starts with the fixed links; updateViews swaps in
        // configured URLs when a config event arrives.
        MMAConfigManager.clearMMAConfig(requireContext())
        val mmaConfig = MMAConfigManager.getMMAConfig(requireContext())
        logI("initial hasValidConfig: ${mmaConfig.hasValidConfig}")
        logI("initial termsConditionsUrl:${mmaConfig.termsConditionsUrl}")
        logI("initial privacyPolicyUrl: ${mmaConfig.privacyPolicyUrl}")
        logI("initial dranenorBackgroundConfig sdkEnabled: ${mmaConfig.dranenorBackgroundConfig.sdkEnabled}")
        logI("initial dranenorManualConfig sdkEnabled: ${mmaConfig.dranenorManualConfig.sdkEnabled}")
        logI("initial dishRoadrunnerConfig sdkEnabled: ${mmaConfig.dishRoadrunnerConfig.sdkEnabled}")
        val termsConditionsUrl ="https://help.carrier.example/docs/network-companion-app-terms-conditions"
                           val  privacyPolicyUrl ="https://help.carrier.example/docs/privacy-policy"
        binding.tvTermsOfService.text = getTermsString(termsConditionsUrl,privacyPolicyUrl)
        // The text carries clickable spans, and TextView only passes touches to them once
        // LinkMovementMethod is set.
        binding.tvTermsOfService.movementMethod = LinkMovementMethod.getInstance()
        // One bundle is shared by both analytics events; on the location-off path LOCATION_OFF is
        // sent before device_id is added, so only APP_OPTIN carries the device id.
        val bundle = Bundle()
        // Info bar continue button clicked
        binding.continueButton.setOnClickListener {
            // Set in memory as well as in preferences so the onDestroy observer below sends no
            // rejection when MainActivity's result finishes the activity.
            isTermsOfServiceAgreed=true
            SharedPreferencesUtils.save(requireContext(),
                getString(R.string.IS_TERMS_OF_SERVICE_AGREED),
                true)
            // Resets the downloaded-config flag after a new agreement; getDeviceConfig sets it
            // back to true.
            SharedPreferencesUtils.save(requireContext(),
                getString(R.string.has_configuration_already_downloaded),
                false)
            DLog.d(TAG_SPLASH,binding.swLoc.isChecked.toString())
            DLog.d(TAG_SPLASH,isTermsOfServiceAgreed.toString())
            if (binding.swLoc.isChecked) {
                DLog.d(TAG_SPLASH, "Location Toggle  On by User")
                // The permission request is asynchronous, so MainActivity is launched without
                // waiting for the user's answer, and the toggle preference is saved after the
                // launch call.
                checkLocationPermission()
                toMainActivity()
                SharedPreferencesUtils.save(requireContext(),
                    getString(R.string.LOCATION_TOGGLE),
                    true)
            } else {
                DLog.d(TAG_SPLASH, "Location Toggle OFF by user")

                toMainActivity()
                SharedPreferencesUtils.save(requireContext(),
                    getString(R.string.LOCATION_TOGGLE), false)
                (context?.applicationContext as NetworkCompanion).getAnalytics().sendEvent(AnalyticsEvents.LOCATION_OFF.trackingName, bundle)

            }
            // Placed after the branch, so LOCATION_OFF has already been sent with the bundle
            // before this key is added.
            bundle.putString("device_id", DeviceUtil.getXRefId(requireContext()))
            (context?.applicationContext as NetworkCompanion).getAnalytics().sendEvent(AnalyticsEvents.APP_OPTIN.trackingName, bundle)
            DLog.d(TAG_SPLASH, "App Opt-in completed")
            // Init SDKs
            SDKManager.initSDKs(context?.applicationContext as NetworkCompanion)
        } // Continue btn click block
        // Missing extras become empty strings, so the rejection report below is wired only when
        // both senders are present.
        val packageSender  = activity?.intent?.getStringExtra("extra_speed_test_package_sender")?:""
        val broadcastSender = activity?.intent?.getStringExtra("extra_speed_test_broadcast_sender")?:""
        /**
         * If terms of service is rejected by the user, we send data to the caller: once the screen
         * closes with the activity finishing and the terms still not agreed.
         */
        if (packageSender.isNotEmpty() && broadcastSender.isNotEmpty() && !isTermsOfServiceAgreed){
            // Fires when the view lifecycle is destroyed. It sends SpeedTestData() with code 1
            // only if the activity is finishing and the terms are still not agreed, so a
            // configuration change (activity not finishing) or an accepted consent sends nothing.
            viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    if (!isTermsOfServiceAgreed && activity?.isFinishing == true) {
                        senderManager.sendDataToBroadcast(SpeedTestResult(SpeedTestData(),1),
                            packageSender,broadcastSender)
                    }
                }
            })
        }
    }

    // Runtime Permission
    private fun checkLocationPermission() {
        logI("check location permission")
        // When shouldRequestPermission returns true, coarse and fine location are requested
        // together; the answer comes back to this fragment's onRequestPermissionsResult under
        // request code ACCESS_LOCATION.
        if (PermissionManager.shouldRequestPermission(requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            logI("location permission is not allowed yet, request permission")
            // Request location permission if not allowed yet
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), ACCESS_LOCATION)
        } else {
            logI("location permission is already granted")
            // Records the grant in the shared companion map; the safe call skips the write if the
            // key is absent.
            permissionMap[LOCATION_PERMISSION]?.value = true
        }
    }

    private fun checkStoragePermission() {
        // This request goes through ActivityCompat with requireActivity, so the result is
        // delivered to the activity, not to this fragment as with checkLocationPermission.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            //permission is not granted
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_STORAGE
            )
        }
    }
    /**
     * Runs from onResume, so the color is applied again each time the screen returns to the
     * foreground; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for statusBarColor to take effect.
     */
    private fun setStatusBarColor(activity: Activity) {
        val window = activity.window
        val color = ContextCompat.getColor(requireContext(), R.color.status_bar_color)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    private fun getTermsString(
        termAndConditionsUrl: String,
        privacyPolicyUrl: String,
    ): SpannableString {
        // Links are placed at fixed character offsets into terms_privacy_desc: terms covers
        // TERMS_START up to TERMS_END, privacy runs from PRIVACY_START to the end. For a
        // 70-character string the privacy span covers 56 to 70. If the wording or a translation
        // changes length, the offsets must change too, and an end past the text length makes
        // setSpan throw.
        val result = SpannableString(getString(R.string.terms_privacy_desc))
        DLog.v(getScreenName(), "Term and Conditions: " + termAndConditionsUrl + " - Privacy policy " + privacyPolicyUrl)
        result.setSpan(object : TermsSpan() {
            override fun onClick(widget: View) {
                DLog.d(TAG_SPLASH, "Term and Conditions clicked")
                findNavController().safeNavigate(SplashFragmentDirections.actionSplashFragmentToWebviewFragment(termAndConditionsUrl))
            }
        }, TERMS_START, TERMS_END, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        result.setSpan(object : TermsSpan() {
            override fun onClick(widget: View) {
                DLog.d(TAG_SPLASH, "Privacy Policy clicked")
                findNavController().safeNavigate(SplashFragmentDirections.actionSplashFragmentToWebviewFragment(privacyPolicyUrl))
            }
        }, PRIVACY_START, result.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Applied last over the whole text; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // from taking the color.
        result.setSpan(ForegroundColorSpan(ResourceFetcher.getColor(R.color.text_color)),
            0,
            result.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return result
    }
    private fun toMainActivity()
    {
        activity?.getSharedPreferences("backgroundPreference", Context.MODE_PRIVATE)
        val mainActivityIntent = Intent(activity, MainActivity::class.java)
        // Each extra is copied only when present, so MainActivity sees the same absence as the
        // host activity.
        activity?.intent?.getStringExtra("extra_speed_test_package_sender")?.let {
            mainActivityIntent.putExtra("extra_speed_test_package_sender",
                it)
        }
        activity?.intent?.getStringExtra("extra_speed_test_broadcast_sender")?.let {
            mainActivityIntent.putExtra("extra_speed_test_broadcast_sender",
                it
            )
        }
        // Going through the result launcher keeps this activity beneath MainActivity until
        // MainActivity returns, and then this activity finishes.
        activityResultLauncher.launch(mainActivityIntent)

    }

    override fun getScreenName(): String {
        return "SplashScreen"
    }

    /**
     * Only OnError and GetTestConfig are handled; other events are just logged. On error the
     * stored config is redrawn as is. On success the config is stored first and then read back, so
     * the view shows what MMAConfigManager holds. The safe cast passes null when the application
     * is not a NetworkCompanion.
     */
    internal fun onTestConfigEvent(testConfigEvent: TestConfigEvent) {
        logI("testConfigEvent: $testConfigEvent")

        if (testConfigEvent is TestConfigEvent.OnError) {
            updateViews(MMAConfigManager.getMMAConfig(requireContext()))
        }
        else if (testConfigEvent is TestConfigEvent.GetTestConfig) {
            MMAConfigManager.updateMMAConfig(context?.applicationContext as? NetworkCompanion,
                testConfigEvent.testConfig)
            val mmaConfig = MMAConfigManager.getMMAConfig(requireContext())
            updateViews(mmaConfig)
        }
    }
    private fun updateViews(mmaConfig: MMAConfig) {
        logI("hasValidConfig: ${mmaConfig.hasValidConfig}")
        logI("termsConditionsUrl:${mmaConfig.termsConditionsUrl}")
        logI("privacyPolicyUrl: ${mmaConfig.privacyPolicyUrl}")
        logI("dranenorBackgroundConfig sdkEnabled: ${mmaConfig.dranenorBackgroundConfig.sdkEnabled}")
        logI("dranenorManualConfig sdkEnabled: ${mmaConfig.dranenorManualConfig.sdkEnabled}")
        logI("dishRoadrunnerConfig sdkEnabled: ${mmaConfig.dishRoadrunnerConfig.sdkEnabled}")
        // Blank or whitespace-only URLs fall back to the same fixed links as initView, so a config
        // with only one URL replaces that link and keeps the other.
        val termsConditionsUrl =
            if(mmaConfig.termsConditionsUrl.isBlank()) "https://help.carrier.example/docs/network-companion-app-terms-conditions"
            else mmaConfig.termsConditionsUrl
        val  privacyPolicyUrl =
            if(mmaConfig.privacyPolicyUrl.isBlank()) "https://help.carrier.example/docs/privacy-policy"
            else mmaConfig.privacyPolicyUrl
        // Service terms and privacy policy statement
        binding.tvTermsOfService.text = getTermsString(termsConditionsUrl, privacyPolicyUrl)
    }

    private fun getDeviceConfig() {

        // Nothing runs when the fragment is detached. The terms read here defaults to true, unlike
        // the false in onViewCreated, so a missing key counts as agreed in this method.
        context?.also { ctx ->
            if( SharedPreferencesUtils.getBoolean(requireContext(),
                    getString(R.string.IS_TERMS_OF_SERVICE_AGREED),
                    true)) {
                DLog.d(TAG_SPLASH, SharedPreferencesUtils.getBoolean(requireContext(),
                    getString(R.string.IS_TERMS_OF_SERVICE_AGREED),
                    true).toString())
                val hasConfigurationDownloadedKey = ctx.getString(R.string.has_configuration_already_downloaded)
                val hasConfigurationDownloaded = SharedPreferencesUtils.getBoolean(requireContext(),hasConfigurationDownloadedKey,false)
                logI("Has configuration already downloaded: $hasConfigurationDownloaded")
                // Mark the configuration as downloaded if it isn't yet
                if (!hasConfigurationDownloaded) {

                    hasConfigurationAlreadyDownloaded = true
                    SharedPreferencesUtils.save(requireContext(),
                        getString(R.string.has_configuration_already_downloaded),
                        hasConfigurationAlreadyDownloaded)

                }
            }
            else {
                // Without agreement the flag is forced to false, so a later agreement is not
                // treated as having downloaded a config.
                SharedPreferencesUtils.save(requireContext(),
                    getString(R.string.has_configuration_already_downloaded),
                    false)
                DLog.d(TAG_SPLASH,"User not accepted the Terms and conditions")
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is released here and must not be
        // touched after this point.
        _binding = null
    }
    /**
     * Tags with getScreenName rather than TAG_SPLASH, so these lines log under a separate tag.
     */
    private fun logI(message: String) {
        DLog.d(getScreenName(), message)
    }

    companion object {
        private const val TERMS_FILE_LOCATION = "file:///android_asset/terms.html"
        private const val PRIVACY_FILE_LOCATION = "file:///android_asset/privacy.html"
        private const val PRIVACY_DISH_FILE_LOCATION = "file:///android_asset/privacyDish.html"
        private const val PRIVACY_GENESIS_FILE_LOCATION = "file:///android_asset/privacyGenesis.html"
        private const val LOCATION_PERMISSION = "isLocationPermissionGranted"
        private const val RECEIVE_WAP_PUSH_PERMISSION = "isReceiveWapPushPermissionGranted"
        private const val ACCESS_LOCATION = 103
        private const val RECEIVE_WAP_PUSH = 111

        private const val REQUEST_WRITE_STORAGE = 112

        /**
         * Character offsets into terms_privacy_desc used by getTermsString; as setSpan end values,
         * TERMS_END is exclusive.
         */
        private const val TERMS_START = 35
        private const val TERMS_END = 51
        private const val PRIVACY_START = 56

        /**
         * Kept in the companion object, so it is shared by every SplashFragment instance for the
         * life of the process; both entries start false, and in this class only
         * checkLocationPermission writes to it, setting the location entry to true.
         */
        val permissionMap = hashMapOf(LOCATION_PERMISSION to Info("permission.ACCESS_LOCATION", false),
            RECEIVE_WAP_PUSH_PERMISSION to Info("permission.RECEIVE_WAP_PUSH", false))
    }




}
