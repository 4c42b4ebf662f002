// Stand-in for com.wang.avi.AVLoadingIndicatorView, the animated loading indicator library that
// CommonProgressBar's dialog shows; no registry serves it. A plain view with the one member called.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun show() {
        visibility = VISIBLE
    }
}
