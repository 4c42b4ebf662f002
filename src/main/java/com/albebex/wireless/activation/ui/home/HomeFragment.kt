/*
 * Drives the home screen: it gets the SIM activation status from the HomeViewModel shared with the
 * activity, then shows a status label, the formatted phone number and the speed-test buttons. It
 * also reacts to the view model's LiveData with progress bars and dialogs. onViewCreated must
 * compute the status before initViews and readMMAConfig run, because readMMAConfig picks the label
 * and buttons from that status, the manual SDK config and international roaming. Each simState
 * change recomputes the status and runs readMMAConfig and initData again, so every show method
 * resets the label's drawable. Five taps on the logo open PreferenceScreenActivity.
 */
package com.albebex.wireless.activation.ui.home

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.albebex.logger.AnalyticsEvents
import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.databinding.FragmentHomeBinding
import com.albebex.wireless.activation.ui.PreferenceScreenActivity
import com.albebex.wireless.activation.ui.Screens
import com.albebex.wireless.activation.ui.base.BaseFragment
import com.albebex.wireless.activation.ui.splash.SplashViewModel
import com.albebex.wireless.activation.utils.finishAndSetResult
import com.albebex.wireless.activation.utils.isFromSettingUp
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.safeNavigate
import com.albebex.wireless.activation.utils.ResourceFetcher
import com.albebex.wireless.activation.utils.TextUtils
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The binding exists only while the view does: members that read binding directly throw outside
 * that window, while those using _binding?. quietly do nothing.
 */
class HomeFragment : BaseFragment() {
    private var _binding: FragmentHomeBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private var xRefId: String? = null
    /**
     * Scoped to the activity, so the status, the LiveData flags and onViewDestroyed all reach the
     * instance the activity holds, not one owned by this fragment.
     */
    private val viewModel: HomeViewModel by activityViewModels()
    private val splashViewModel: SplashViewModel by activityViewModels()
    private val TAG_HOME = "HomeFragment"
    /**
     * Holds this default only until onViewCreated overwrites it; readMMAConfig and showSimStatus
     * branch on this field.
     */
    private var currentSimCardActivationStatus: HomeViewModel.SimCardActivationStatus =
            HomeViewModel.SimCardActivationStatus.DISH_NOT_SUPPORTED_NOT_YET // default

    /**
     * Counts logo taps for the life of the fragment, not of the view, and the taps need not be
     * quick or back to back. Example: the 5th tap opens the preference screen and resets the count
     * to 0, so the 10th tap opens it again.
     */
    private var clickCount = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        xRefId = DeviceUtil.getXRefId(requireContext())
        return binding.root
    }

    private fun navigateToPreferenceScreen() {
        // Uses _binding?. so the listener is attached only while a view exists; onViewCreated
        // calls this after initViews.
        _binding?.logoIv?.setOnClickListener {
            clickCount++
            if (clickCount >= 5) { // Trigger on 5 taps
                val intent = Intent(context, PreferenceScreenActivity::class.java)
                startActivity(intent)
                clickCount = 0 // Reset count
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DLog.d(getScreenName(), "onViewCreated")
        // Must run before initViews and readMMAConfig, which read this field to pick the label and
        // buttons.
        currentSimCardActivationStatus = viewModel.initActivationSimCardStatus(requireContext())
            DLog.d(
                    TAG_HOME,
                    "${currentSimCardActivationStatus}"
            )

        // Order matters: initViews first sets the buttons for the setting-up flow, readMMAConfig
        // may then hide or show them again from status and config, and initData fills in the phone
        // number.
        initViews()
        readMMAConfig()
        initData()
        navigateToPreferenceScreen()
        DLog.d(
                TAG_HOME,
                "DeviceReferenceWorker API3 call at Home Fragment"
        )
    }

    override fun onResume() {
        super.onResume()
        DLog.d(TAG_HOME, "on Resume of Home Fragment")
        // Runs on every resume, so the colour is applied again each time the fragment returns to
        // the foreground.
        setStatusBarColor(requireActivity())
    }

    private fun checkNotificationPermissionAndInitSDK() {
        val notificationPermissionResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                requireContext().applicationContext,
                android.Manifest.permission.POST_NOTIFICATIONS
            )
        } else {
            PackageManager.PERMISSION_GRANTED
        }
        DLog.d(
                TAG_HOME,
                " Notification permission value: ${notificationPermissionResult}"
        )
        if (notificationPermissionResult != PackageManager.PERMISSION_GRANTED) {
            DLog.d(
                    TAG_HOME,
                    "Notification permission not granted."
            )
            (requireContext().applicationContext as NetworkCompanion).getAnalytics()
                .sendEvent(AnalyticsEvents.NOTIFICATION_PERM.trackingName, null)
        }
    }

    private fun setStatusBarColor(activity: Activity) {
        val window: Window = activity.window
        val color: Int = ContextCompat.getColor(requireContext(), R.color.status_bar_color)
        // The platform paints statusBarColor only when the window draws system bar backgrounds, so
        // the flag is added before the colour is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.statusBarColor = color
    }

    private fun initData() {
        val phoneNumber = DeviceUtil.getPhoneNumber(requireContext())
        // A missing number is passed on as an empty string, so the formatter never receives null.
        updatePhoneNumber(phoneNumber ?: "")
    }

    private fun updatePhoneNumber(phoneNumber: String) {
        binding.phoneNumberTv.text = TextUtils.formatUSPhoneNumber(phoneNumber)
    }

    private fun subscribeAdhocSpeedTestTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("MMAControlPlane")
            .addOnCompleteListener {
                DLog.d(TAG_HOME, "AdhocSpeedTest Topic Subscribed")
            }
    }

    /**
     * Besides logging the config, this renders the status label and buttons by branching on
     * currentSimCardActivationStatus.
     */
    private fun readMMAConfig() {
        val mmaConfig = MMAConfigManager.getMMAConfig(requireContext())
        DLog.d(TAG_HOME, "initial hasValidConfig: ${mmaConfig.hasValidConfig}")
        DLog.d(
                TAG_HOME,
                "initial termsConditionsUrl:${mmaConfig.termsConditionsUrl}"
        )
        DLog.d(
                TAG_HOME,
                "initial privacyPolicyUrl: ${mmaConfig.privacyPolicyUrl}"
        )

        DLog.d(
                TAG_HOME,
                "initial dranenorBackgroundConfig sdkEnabled: ${mmaConfig.dranenorBackgroundConfig.sdkEnabled}"
        )
        DLog.d(
                TAG_HOME,
                "initial dranenorManualConfig sdkEnabled: ${mmaConfig.dranenorManualConfig.sdkEnabled}"
        )


        if (currentSimCardActivationStatus == HomeViewModel.SimCardActivationStatus.DISH_SIM_NOT_PRESENT){
            showSimNotPresent()
        } else if (currentSimCardActivationStatus == HomeViewModel.SimCardActivationStatus.DISH_SUPPORTED_ALREADY){ //for sim supported already
            showActivate()
            // With the SIM already supported, the buttons depend on the manual SDK config: when it
            // is disabled they are hidden, and when enabled they are shown unless international
            // roaming is disallowed.
            if(mmaConfig.dranenorManualConfig.sdkEnabled) {  //mmaconfig is enabled
                DLog.d("HomeFragment:",
                        "mmaconfigmanualenabledsimsupportedalready")

                //check for allow or disallow roaming
                val isDomesticRoaming: Boolean? =
                        context?.let { DeviceUtil.isNetworkDomesticRoaming(it) }
                // Null when the fragment has no context, and null is treated as not roaming below.
                val isInternationalRoaming: Boolean? =
                        context?.let { DeviceUtil.isNetworkInternationalRoaming(it) }
                // Hides the buttons only when roaming is disallowed and roaming is true. Example:
                // allowOnIntRoam=false with isInternationalRoaming=null goes to showButtons,
                // because null == true is false.
                if(!mmaConfig.dranenorManualConfig.allowOnIntRoam && isInternationalRoaming == true){//Check for isInternationalRoaming

                    hideButtons()
                }else{
                    showButtons()
                }
            } else  {
                DLog.d("HomeFragment:",
                        "mmaconfigmanualdisabledsimsupportedalready" + mmaConfig.dranenorManualConfig.sdkEnabled)
                hideButtons()
            }
        } else {
            // Every other status, including the default DISH_NOT_SUPPORTED_NOT_YET, is rendered by
            // showSimStatus.
            showSimStatus()
        }
    }

    private fun initViews() {
        DLog.d(getScreenName(), "initViews, currentSimCardActivationStatus: $currentSimCardActivationStatus")
        setHasOptionsMenu(true)

        DLog.d(TAG_HOME, isFromSettingUp.toString())
        // In the setting-up flow the host activity is finished with a result; otherwise the
        // continue button is hidden and the button row shown.
        if (isFromSettingUp) {
            activity?.finishAndSetResult()
        } else {
            DLog.d(TAG_HOME, "SpeedTestButtonShow:${_binding != null}")
            _binding?.continueBtn?.visibility = View.GONE
            _binding?.buttonLnr?.isVisible = true
        }
        // A second check of the same flag swaps to the continue button, the reverse of the else
        // branch above.
        if(isFromSettingUp) {
            DLog.d("HomeFragment:", "SettinguphideButton${_binding != null}")
            _binding?.buttonLnr?.visibility = View.GONE
            _binding?.continueBtn?.isVisible = true
        }
        _binding?.speedTestButton?.setTextColor(ResourceFetcher.getColor(R.color.black))
        _binding?.speedTestButton?.setOnClickListener {
            safeNavigateToSpeedTest()
        }

        // All observers are tied to viewLifecycleOwner, so they are removed with the view and do
        // not outlive the binding.
        viewModel.isNetworkTimeoutErrorLiveData.observe(viewLifecycleOwner) {
            if (it) {
                val message = getString(R.string.network_timeout_content)
                showNoNetworkDialog(message)
            }
        }
        // The three running flags share one progress bar: a false from any of them calls
        // hideProgressBar, even if another flag is still true.
        viewModel.isNetworkConnectCheckingLiveData.observe(viewLifecycleOwner) {
            if (it) {
                showProgressBarWithText(getString(R.string.network_detecting))
            } else {
                hideProgressBar()
            }
        }
        viewModel.isNetworkErrorLiveData.observe(viewLifecycleOwner) {
            if (it) {
                val message = getString(R.string.no_network_content)
                showNoNetworkDialog(message)
            }
        }
        viewModel.isCollectInfoRunningLiveData.observe(viewLifecycleOwner) {
            if (it) {
                showProgressBarWithText(getString(R.string.progress_dialog_collect_api_message))
            } else {
                hideProgressBar()
            }
        }

        viewModel.collectInfoFinishedLiveData.observe(viewLifecycleOwner) {
            if (it) {
                showConfirmDialogWithTitle(getString(R.string.collect_api_info_completed))
            }
        }

        viewModel.isDeviceDiagnosticRunningLiveData.observe(viewLifecycleOwner) {
            if (it) {
                showProgressBarWithText(getString(R.string.progress_dialog_device_diagnostics_message))
            } else {
                hideProgressBar()
            }
        }

        viewModel.deviceDiagnosticFinishedLiveData.observe(viewLifecycleOwner) {
            if (it) {
                showConfirmDialogWithTitle(getString(R.string.device_diagnostics_completed))
            }
        }

        // If simState already holds a value, LiveData delivers it once the view starts, so this
        // block can repeat onViewCreated's work right after it.
        viewModel.simState.observe(viewLifecycleOwner){
            DLog.d(TAG_HOME, "SIM State changed: $it")
            currentSimCardActivationStatus = viewModel.initActivationSimCardStatus(requireContext())
            readMMAConfig()
            initData()
        }
    }

    /**
     * Reads binding directly, so it throws if called while no view exists.
     */
    override fun getLogoImageView() = binding.logoIv

    override fun getScreenName(): String = Screens.HOME_SCREEN

    private fun showNotSupportByDish() {
        // Clears any drawable, such as the green dot set by showActivate, because the label is
        // re-rendered each time the SIM state changes.
        binding.activationStatusTv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
        )
        binding.activationStatusTv.text = getString(R.string.sim_not_dish)
    }

    private fun showActivate() {
        binding.activationStatusTv.setCompoundDrawablesWithIntrinsicBounds(
                ResourceFetcher.getDrawable(R.drawable.green_dot),
                null,
                null,
                null
        )
        binding.activationStatusTv.text = getString(R.string.active)
    }

    private fun showUnavailable() {
        binding.activationStatusTv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
        )
        binding.activationStatusTv.text = getString(R.string.unavailable)
    }

    private fun showSimNotPresent(){
        DLog.d(getScreenName(), "Sim Not present")
        hideButtons()
        binding.activationStatusTv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
        )
        binding.activationStatusTv.text = getString(R.string.no_dish_sim_card_warn_title)
    }

    /**
     * Hides the button row and the speed-test button; continueBtn keeps whatever visibility
     * initViews gave it.
     */
    private fun hideButtons(){
        _binding?.buttonLnr?.visibility = View.GONE
        DLog.d(
                TAG_HOME,
                "layout hiding:"
        )
        _binding?.speedTestButton?.visibility = View.GONE
        DLog.d(
                TAG_HOME,
                "layout hiding:"
        )
    }

    private fun showButtons(){
        // In the setting-up flow the buttons stay hidden even when the config allows them.
        if(isFromSettingUp) {
            _binding?.buttonLnr?.visibility = View.GONE
            _binding?.speedTestButton?.visibility = View.GONE
        } else {
            _binding?.buttonLnr?.isVisible = true
            _binding?.speedTestButton?.isVisible = true
        }
        // When both sender values are non-empty, this opens the speed test at once without a tap,
        // passing the values on.
        if(packageSender.isNotEmpty() && broadcastSender.isNotEmpty()){
            safeNavigateToSpeedTest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DLog.d(TAG_HOME, "on destroy view ")
        // Tells the shared view model first, since it outlives this view, and then drops the
        // binding.
        viewModel.onViewDestroyed()
        // Releases the view hierarchy; after this, binding access throws and _binding?. access
        // does nothing.
        _binding = null
    }

    private fun safeNavigateToSpeedTest() {
        val navController = findNavController()
        // Safe Args direction carrying packageSender and broadcastSender; both the speed-test
        // button and showButtons navigate through here.
        val navAction =
                HomeFragmentDirections.actionHomeFragmentToSpeedTestFragment(packageSender, broadcastSender)
        navController.safeNavigate(navAction)
    }

    private fun showSimStatus(){
        // Reached only for statuses other than DISH_SIM_NOT_PRESENT and DISH_SUPPORTED_ALREADY, so
        // the else branch catches any status not listed here.
        when(currentSimCardActivationStatus) {
                HomeViewModel.SimCardActivationStatus.NOT_DISH -> {
                showNotSupportByDish()
                DLog.d("HomeFragment:", "mmaconfigmanualdisablednotdish")
                hideButtons()
            }
                HomeViewModel.SimCardActivationStatus.DISH_NOT_SUPPORTED_NOT_YET -> {
                showUnavailable()
                DLog.d("HomeFragment:", "mmaconfigmanualdisablednotsupportedyet")
                hideButtons()
            }
                // Shows the same green active label as DISH_SUPPORTED_ALREADY, but always hides
                // the buttons and never consults the config.
                HomeViewModel.SimCardActivationStatus.DISH_NOT_SUPPORTED_ALREADY -> {
                showActivate()
                DLog.d("HomeFragment:", "mmaconfigmanualdisablednotsupportedalready")
                hideButtons()
            }
            else -> showSimNotPresent()
        }
    }
}
