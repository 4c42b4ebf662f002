/*
 * Runs a network speed test screen and shows its live results. A default-network callback asks the
 * view model for connection info, starting the fragment sends an explicit intent to
 * DraneNorService, and view-model LiveData streams drive the gauges, texts and progress bars. Each
 * test phase animates the start button label with cycling dots. On completion or failure the
 * fragment shows a dialog and restores the button. When both packageSender and broadcastSender are
 * set, the test starts by itself, the shown results are broadcast back, and MainActivity is
 * finished.
 */
package com.albebex.wireless.activation.ui.speedtest

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.albebex.logger.DLog
import com.albebex.speedtest.ConnectionType
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.data.model.SpeedTestData
import com.albebex.wireless.activation.data.model.SpeedTestResult
import com.albebex.wireless.activation.databinding.FragmentSpeedTestBinding
import com.albebex.wireless.activation.service.DraneNorService
import com.albebex.wireless.activation.ui.MainActivity
import com.albebex.wireless.activation.ui.base.BackHandler
import com.albebex.wireless.activation.ui.base.BaseFragment
import com.albebex.wireless.activation.utils.ResourceFetcher
import com.albebex.wireless.activation.utils.parseToDouble
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Implements BackHandler so a back press can be refused while a test is running.
 */
class SpeedTestFragment : BaseFragment(), BackHandler {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * on the !! operator.
     */
    private var _binding: FragmentSpeedTestBinding? = null
    private val binding get() = _binding!!

    private val viewModel: SpeedTestViewModel by viewModels()
    private var connectivityManager: ConnectivityManager? = null
    private var telephonyManager: TelephonyManager? = null

    /**
     * Each frame is five characters wide, so the button label keeps the same length while the dots
     * cycle.
     */
    private val loadingDots = arrayOf("     ", ".    ", ". .  ", ". . .")
    /**
     * ofInt(0, 4) yields 0 through 4 inclusive, so dynamicShowText takes the value modulo
     * loadingDots.size to map 4 back to the blank entry.
     */
    private val valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000).apply {
        // Runs one 0..4 cycle per 1000 ms until dynamicShowText or resetButtonText cancels it.
        repeatCount = ValueAnimator.INFINITE
    }

    override fun getLogoImageView(): ImageView = binding.ivLogo

    /**
     * Registered as the default-network callback, so it follows network changes only while the
     * view exists.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Results come back through infoLiveData, which sets the network icon and ISP text in
            // initViews.
            viewModel.getSpeedTestInfo()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Network callbacks arrive off the main thread, so the view changes are posted to the
            // UI thread.
            activity?.runOnUiThread {
                binding.networkTypeIv.setImageResource(R.drawable.ic_unknown)
                binding.ispTv.text = getString(R.string.network_lost)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // registerDefaultNetworkCallback calls onAvailable at once if a default network already
        // exists, so connection info is requested as soon as the view is created.
        connectivityManager?.registerDefaultNetworkCallback(networkCallback)

        telephonyManager =
            requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        _binding = FragmentSpeedTestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // Explicit component so only DraneNorService receives the action.
        val intent = Intent("init_manual_speed_test").apply {
            component = ComponentName(
                requireContext().applicationContext,
                DraneNorService::class.java
            )
        }
        // The explicit component limits the intent to DraneNorService.
        context?.startService(intent)
        // Must follow initViews, because it may call performClick on the start button, whose click
        // listener is set there.
        initSpeedTest()
    }

    override fun onDestroyView() {
        // Unregistering first stops network callbacks from writing to binding after it is cleared
        // below.
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        connectivityManager = null
        // Removing the listeners before clearing binding keeps a still-running animator from
        // touching the destroyed views.
        valueAnimator.removeAllUpdateListeners()
        _binding = null
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        setStatusBarColor(requireActivity())
    }

    private fun setStatusBarColor(activity: Activity) {
        val statusBarColor = ContextCompat.getColor(requireContext(), R.color.status_bar_color)
        // statusBarColor only takes effect when the window draws its own system bar backgrounds.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Just set the status bar color and don't change visibility
        activity.window.statusBarColor = statusBarColor
    }

    private fun initViews() {
        binding.startButton.setTextColor(ResourceFetcher.getColor(R.color.black))
        viewModel.downloadRealTimeSpeedLiveData.observe(viewLifecycleOwner) {
            // At zero progress the text stays "0.00" whatever mSpeedMbps holds. The bar gets the
            // progress value multiplied by 100, so 0.42f becomes 42.
            binding.dlText.text = if (it.progressPercentage == 0f) "0.00" else format(it.mSpeedMbps)

            binding.dlGauge.value = mbpsToGauge(it.mSpeedMbps)

            binding.dlProgress.progress = (it.progressPercentage * 100).toInt()
        }

        viewModel.uploadRealTimeSpeedLiveData.observe(viewLifecycleOwner) {
            binding.ulText.text = if (it.progressPercentage == 0f) "0.00" else format(it.mSpeedMbps)

            binding.ulGauge.value = mbpsToGauge(it.mSpeedMbps)

            binding.ulProgress.progress = (it.progressPercentage * 100).toInt()
        }

        viewModel.latencyLiveData.observe(viewLifecycleOwner) {
            // A value of exactly 0 means not yet measured and shows "..." instead of a number.
            binding.pingText.text = if (it.pingMs == 0.toDouble()) "..." else format(it.pingMs)
            binding.jitterText.text = if (it.jitterMs == 0.toDouble()) "..." else format(it.jitterMs)
        }

        viewModel.packageLossLiveData.observe(viewLifecycleOwner) {
            binding.packageLossText.text = format(it)
        }

        // A null info object is only logged, and the network icon and texts keep their previous
        // values.
        viewModel.infoLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                DLog.d("SpeedTestFragment", "Info network connection type: ${it.connectionType}")
                binding.configCl.visibility = View.VISIBLE
                if (it.connectionType == ConnectionType.CELLULAR) {
                    binding.networkTypeIv.setImageResource(R.drawable.ic_signal)
                    // On cellular, the carrier name comes from the SIM rather than ispName. It is
                    // empty if the TelephonyManager is missing or reports no name.
                    binding.ispTv.text = telephonyManager?.simCarrierIdName ?: ""
                } else if (it.connectionType == ConnectionType.WIFI) {
                    binding.networkTypeIv.setImageResource(R.drawable.ic_wifi)
                    binding.ispTv.text = it.ispName
                } else {
                    binding.networkTypeIv.setImageResource(R.drawable.ic_unknown)
                    binding.ispTv.text = it.ispName
                }
                binding.phoneInfoTv.text = it.deviceInfo
            } else {
                DLog.e("SpeedTestFragment", "invalid Info object")
            }
        }

        viewModel.isNetworkTimeoutErrorLiveData.observe(viewLifecycleOwner) {
            if (it) {
                // timeout error
                showNoNetworkDialog(getString(R.string.network_timeout_content))
            }
        }

        viewModel.isNetworkConnectCheckingLiveData.observe(viewLifecycleOwner) {
            if (it) {
                showProgressBarWithText(getString(R.string.network_detecting))
            } else {
                hideProgressBar()
            }
        }

        viewModel.isNetworkErrorLiveData.observe(viewLifecycleOwner) {
            if (it) {
                // no network
                showNoNetworkDialog(getString(R.string.no_network_content))
            }
        }

        // Idle is treated as a finished test. ConfigureFailed and TestFailed also end the test,
        // but they report error code 1 and send an empty result.
        viewModel.speedTestStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is TestState.Idle -> {
                    showConfirmDialogWithTitle(getString(R.string.speed_test_completed))
                    resetButtonText()
                    sendResultToBroadcast()
                }

                is TestState.Preparing -> {
                    dynamicShowText(getString(R.string.preparing))
                }

                is TestState.Configuring -> {
                    dynamicShowText(getString(R.string.configuring))
                }

                is TestState.Pinging -> {
                    dynamicShowText(getString(R.string.pinging))
                }

                is TestState.Downloading -> {
                    dynamicShowText(getString(R.string.downloading))
                }

                is TestState.Uploading -> {
                    dynamicShowText(getString(R.string.uploading))
                }

                is TestState.ConfigureFailed -> {
                    DLog.i(getScreenName(), "TestState.ConfigureFailed")
                    showConfirmDialogWithTitle(getString(R.string.error_message))
                    resetButtonText()
                    sendResultToBroadcast(1)
                }

                is TestState.TestFailed -> {
                    DLog.i(getScreenName(), "TestState.TestFailed")
                    showConfirmDialogWithTitle(getString(R.string.error_message))
                    resetButtonText()
                    sendResultToBroadcast(1)
                }
            }
        }

        binding.startButton.setOnClickListener {
            // Stops a second test from starting while one runs; resetState is skipped too, so the
            // live values stay.
            if (viewModel.isSpeedTestRunningLiveData.value == true) {
                showConfirmDialogWithTitle(getString(R.string.test_running))
                return@setOnClickListener
            }
            resetState()
            viewModel.runSpeedTest(requireContext())
        }

        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    private fun resetState() {
        binding.packageLossText.text = "-"
        binding.pingText.text = getString(R.string._0_00)
        binding.jitterText.text = getString(R.string._0_00)
        binding.dlText.text = getString(R.string._0_00)
        binding.ulText.text = getString(R.string._0_00)
        binding.dlGauge.value = 0
        binding.ulGauge.value = 0
        binding.dlProgress.progress = 0
        binding.ulProgress.progress = 0
    }

    /**
     * Removing the old listener and cancelling first means only the current phase's text is drawn.
     * Each frame also keeps the button disabled until resetButtonText enables it again.
     */
    private fun dynamicShowText(text: String) {
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.cancel()
        valueAnimator.addUpdateListener {
            binding.startButton.text = getString(
                R.string.start_button_value,
                text,
                loadingDots[it.animatedValue as Int % loadingDots.size]
            )
            binding.startButton.isEnabled = false
        }
        valueAnimator.start()
    }

    private fun resetButtonText() {
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.cancel()
        binding.startButton.text = getString(R.string.start)
        binding.startButton.isEnabled = true
    }

    /**
     * Compresses speed into a 0..999 gauge value. For example, 0 Mbps gives 0, 25 Mbps gives sqrt
     * 5, then 1.3^5≈3.713 and 1−1/3.713≈0.731, so 730, and 100 Mbps gives 927. The value never
     * reaches 1000 for a finite speed.
     */
    private fun mbpsToGauge(s: Double) =
        (1000.0 * (1 - 1 / 1.3.pow(sqrt(s)))).toInt()

    /**
     * Precision drops as the value grows: 7.456 shows as "7.46", 42.37 as "42.4" and 123.6 as
     * "124". The decimal separator follows the default locale, and sendResultToBroadcast later
     * parses this same text.
     */
    private fun format(d: Double) = (if (d < 10) String.format(
        Locale.getDefault(), "%.2f", d
    ) else if (d < 100) String.format(
        Locale.getDefault(), "%.1f", d
    ) else "" + d.roundToInt())

    /**
     * Always returns true, so the back press is consumed here. During a test it only shows a
     * dialog; otherwise it navigates up.
     */
    override fun onBackPressed(): Boolean {
        if (viewModel.isSpeedTestRunningLiveData.value == true) {
            showConfirmDialogWithTitle(getString(R.string.test_running))
            return true
        }
        findNavController().navigateUp()
        return true
    }

    private fun initSpeedTest() {
        // Goes through performClick, so an automatic start passes the same running-test guard and
        // resetState as a user tap.
        if (packageSender.isNotEmpty() && broadcastSender.isNotEmpty()) {
            binding.startButton.performClick()
        }
    }

    private fun sendResultToBroadcast(errorCode: Int = 0) {
        // With no target set, nothing is sent and the activity stays open.
        if (packageSender.isEmpty() || broadcastSender.isEmpty()) {
            return
        }
        // Results are read back from the displayed text, so they carry format()'s rounding. For
        // example, a 123.6 Mbps download shown as "124" is sent as 124.
        val isp = binding.ispTv.text.toString()
        val deviceInfo = binding.phoneInfoTv.text.toString()
        val ping = binding.pingText.text.toString().parseToDouble()
        val jitter = binding.jitterText.text.toString().parseToDouble()
        val loss = binding.packageLossText.text.toString().parseToDouble()
        val download = binding.dlText.text.toString().parseToDouble()
        val upload = binding.ulText.text.toString().parseToDouble()
        val speedTestData = if (errorCode != 0) {
            // return empty title and value in case error happened
            SpeedTestData()
        } else {
            SpeedTestData(isp, deviceInfo, ping, jitter, loss, download, upload)
        }

        // The error code is 0 on success and 1 for both failure states.
        val result = SpeedTestResult(speedTestData, errorCode)
        senderManager.sendDataToBroadcast(result, packageSender, broadcastSender)

        (activity as? MainActivity)?.let {
            it.finish()
        }
    }

    /**
     * Used as the log tag for the failure states in initViews.
     */
    override fun getScreenName(): String = "SpeedTestScreen"
}
