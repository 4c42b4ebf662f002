package com.albebex.wireless.activation.ui.base

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.albebex.logger.Analytics
import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.utils.CommonAlertDialog
import com.albebex.wireless.activation.utils.CommonProgressBar
import com.albebex.wireless.activation.utils.SenderManager

abstract class BaseFragment : Fragment() {
    /**
     * Empty string when there are no arguments or the key is absent.
     */
    protected val packageSender: String by lazy {
        arguments?.getString("packageSender").orEmpty()
    }

    protected val broadcastSender: String by lazy {
        arguments?.getString("broadcastSender").orEmpty()
    }

    /**
     * Lazy with requireContext(): the first access before the fragment is attached throws
     * IllegalStateException.
     */
    protected val senderManager: SenderManager by lazy {
        SenderManager(requireContext())
    }

    protected val sharedPreferences: SharedPreferences by lazy {
        requireContext()
            .getSharedPreferences(requireContext().getString(R.string.dish_preference), Context.MODE_PRIVATE)
    }

    private var confirmDialog: CommonAlertDialog? = null

    private var noNetworkDialog: CommonAlertDialog? = null
    private var mProgressBar: CommonProgressBar? = null
    abstract fun getScreenName(): String
    open fun getLogoImageView(): ImageView? = null

    lateinit var analytics: Analytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DLog.d("Base Fragment", "on create")

        // Analytics is assigned only when an activity is present. Otherwise the access in onResume
        // throws UninitializedPropertyAccessException.
        activity?.let {
            analytics = (it.application as NetworkCompanion).getAnalytics()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getLogoImageView()?.setImageResource(R.drawable.nca_iconrounded_9_10)
    }

    /**
     * send current screen name to the analytics provider.
     */
    override fun onResume() {
        super.onResume()
        DLog.d("Base Fragment", "on resume")
        analytics.setCurrentScreen(this, getScreenName())
    }

    protected fun showNoNetworkDialog(content: String) {
        // The dialog is built once and reused, so the title stays the content of the first call.
        // Later calls only show it again.
        if (noNetworkDialog == null) {
            noNetworkDialog = CommonAlertDialog(requireContext())
            noNetworkDialog?.apply {
                setTitle(content)
                setRightButton("ok")
                setRightButtonListener {
                    noNetworkDialog?.dismiss()
                }
                setCanceledOnTouchOutside(true)
            }
        }

        noNetworkDialog?.show()
    }

    /**
     * Shows the progress bar with a message, creating it if needed.
     *
     *  @param text the message which we want to display on progress bar
     */
    protected fun showProgressBarWithText(text: String) {
        if (mProgressBar == null)
            mProgressBar = CommonProgressBar(requireContext())

        // If the bar is already showing, the new text is not applied.
        if (mProgressBar?.isShowing == false) {
            mProgressBar?.showWithText(text)
        }
    }

    /**
     * if the fragment is detached then we making progress bar null
     * and if the progress bar is showing and attached to a window then we dismiss it and making progress bar null.
     */
    protected fun hideProgressBar() {
        // When detached, the reference is dropped without calling dismiss.
        if (isDetached) {
            mProgressBar = null
            return
        }
        // Dismisses only while the bar is showing and has a window manager. Otherwise the
        // reference is kept for reuse.
        if (mProgressBar?.isShowing == true && mProgressBar?.window?.windowManager != null) {
            mProgressBar?.dismiss()
            mProgressBar = null
        }
    }

    /**
     * If confirmDialog is already showing the then we are returning from here.
     * Otherwise we initialize conform dialog with the fragment's context
     * and setting title, right  button and right button listener.
     */
    protected fun showConfirmDialogWithTitle(title: String) {
        if (confirmDialog?.isShowing == true) {
            return
        }

        // Each call while no dialog is showing builds a new dialog and replaces the reference.
        confirmDialog = CommonAlertDialog(requireContext())
        confirmDialog?.apply {
            setTitle(title)
            setRightButton("ok")
            setRightButtonListener {
                dismiss()
            }
            setCanceledOnTouchOutside(true)
        }
        confirmDialog?.show()
    }


    /**
     * Hides the soft keyboard.
     *
     * @param v view whose focus is cleared afterwards
     */
    protected fun hideKeyboard(v: TextView? = null) {
        val inputMethodManager = requireContext().getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Uses the window token of the activity's focused view. With no focused view or no
        // activity, the token is null.
        inputMethodManager.hideSoftInputFromWindow(
            activity?.currentFocus?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )

        v?.clearFocus()
    }
}
