package com.albebex.wireless.activation.ui.base

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * Implemented clickable span for terms and conditions
 */
abstract class TermsSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        // Draws links as white and underlined in place of the default link colour.
        ds.color = Color.WHITE
        ds.isUnderlineText = true
    }
}
