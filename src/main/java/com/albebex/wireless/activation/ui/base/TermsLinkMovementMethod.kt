/*
 * Movement method for text views that hold ClickableSpan links, shared as one lazily created
 * instance. onTouchEvent maps a touch to a character offset. Over a link it consumes both press
 * and release and clicks the link only on release; elsewhere it clears the selection and falls
 * back to the default handling.
 */
package com.albebex.wireless.activation.ui.base

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Implemented movement method for terms and condition text view
 */
class TermsLinkMovementMethod private constructor() : LinkMovementMethod() {
    override fun onTouchEvent(
        widget: TextView?,
        buffer: Spannable?,
        event: MotionEvent?
    ): Boolean {
        if (event == null) return false
        if (widget == null) return false
        if (buffer == null) return false

        val action = event.action

        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN
        ) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Turns view coordinates into layout coordinates. For example, a touch at x=50 with
            // left padding 20 and scrollX 10 gives x=40.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val link = buffer.getSpans(off, off, ClickableSpan::class.java)

            // Only the first span found at the offset is clicked.
            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget)
                }
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        /** Singleton instance  */
        private var sInstance: TermsLinkMovementMethod? = null

        /**
         * Getter method for the instance of this class
         *
         * @return The [MovementMethod] instance of this class
         */
        val instance: MovementMethod
            get() {
                // Created on first read and reused afterwards, so every caller gets the same
                // object.
                if (sInstance == null) {
                    sInstance = TermsLinkMovementMethod()
                }
                return sInstance as MovementMethod
            }
    }
}
