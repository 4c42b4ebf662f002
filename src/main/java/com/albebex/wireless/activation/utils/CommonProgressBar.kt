/*
 * Shows a loading dialog that cannot be cancelled, with an animated indicator and an optional text
 * line. Its views are bound in onCreate, which Dialog runs inside the first show(), so the
 * overridden show() calls super.show() before touching them.
 */
package com.albebex.wireless.activation.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.albebex.wireless.activation.R
import com.wang.avi.AVLoadingIndicatorView

class CommonProgressBar(context: Context) : Dialog(context, R.style.CommonAlertDialogTheme) {
    private lateinit var progressBar: AVLoadingIndicatorView
    private lateinit var loadingTextView: TextView
    private var loadingText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because a window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common_progress_bar)
        progressBar = findViewById(R.id.loading_bar)
        loadingTextView = findViewById(R.id.loading_tv)

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        progressBar.show()
        loadingText?.let {
            loadingTextView.text = it
        }
    }

    fun showWithText(text: String) {
        // The text is kept, so a later plain show() displays the same text again.
        loadingText = text
        show()
    }
}
