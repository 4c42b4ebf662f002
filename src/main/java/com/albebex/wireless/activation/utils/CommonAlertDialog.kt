/*
 * Shows a themed alert made of an optional icon, title, content text and up to two buttons.
 * Setters only store values in nullable fields. Dialog runs onCreate once, when the dialog is
 * first created or shown, and it then inflates the layout and fills and reveals each view whose
 * field is set. So every setter must be called before that point, and any part never set keeps
 * whatever visibility the layout gives it.
 */
package com.albebex.wireless.activation.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.albebex.wireless.activation.R

class CommonAlertDialog : Dialog {
    private var iconResId: Int? = null
    private var textTitle: String? = null
    private var textContent: String? = null
    private var contentGravity: Int? = null
    private var textLeftButton: String? = null
    private var textRightButton: String? = null
    private var leftButtonColor: Int? = null
    private var rightButtonColor: Int? = null
    private var actionLeftButton: View.OnClickListener? = null
    private var actionRightButton: View.OnClickListener? = null

    /**
     * The one-argument form applies CommonAlertDialogTheme; the other takes any theme resource.
     */
    constructor(context: Context) : super(context, R.style.CommonAlertDialogTheme)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(context, R.layout.dialog_common_alert, null)

        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val btnLeft: Button = view.findViewById(R.id.btn_left)
        val btnRight: Button = view.findViewById(R.id.btn_right)

        iconResId?.let {
            ivIcon.visibility = View.VISIBLE
            ivIcon.setImageResource(it)
        }

        textTitle?.let {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = it
        }

        textContent?.let {
            tvContent.visibility = View.VISIBLE
            tvContent.text = it
            // Gravity is set only inside this block, so it has no effect unless content text is
            // also set.
            contentGravity?.let { gravity -> tvContent.gravity = gravity }

        }

        textLeftButton?.let {
            btnLeft.visibility = View.VISIBLE
            btnLeft.text = it
            // If no listener setter was called, this passes null, leaving a visible button with no
            // click action; nothing here dismisses the dialog on click.
            btnLeft.setOnClickListener(actionLeftButton)
            // The color is looked up as a resource id and used as the background tint, so it must
            // be an R.color id, not an ARGB value.
            leftButtonColor?.let { color -> btnLeft.backgroundTintList = ContextCompat.getColorStateList(view.context, color) }
        }

        textRightButton?.let {
            btnRight.visibility = View.VISIBLE
            btnRight.text = it
            btnRight.setOnClickListener(actionRightButton)
            rightButtonColor?.let { color -> btnRight.backgroundTintList = ContextCompat.getColorStateList(view.context, color) }
        }

        setContentView(view)
    }

    fun setIcon(resId: Int) {
        iconResId = resId
    }

    fun setTitle(title: String) {
        textTitle = title
    }

    fun setContent(content: String) {
        textContent = content
    }

    fun setContentGravity(gravity: Int) {
        contentGravity = gravity
    }

    fun setLeftButton(leftText: String) {
        textLeftButton = leftText
    }

    fun setRightButton(rightText: String) {
        textRightButton = rightText
    }

    /**
     * This only takes effect when setLeftButton was also called; the right-hand pair works the
     * same way.
     */
    fun setLeftButtonBackground(leftColor: Int) {
        leftButtonColor = leftColor
    }

    fun setRightButtonBackground(rightColor: Int) {
        rightButtonColor = rightColor
    }

    fun setLeftButtonListener(listener: View.OnClickListener) {
        actionLeftButton = listener
    }

    fun setRightButtonListener(listener: View.OnClickListener) {
        actionRightButton = listener
    }
}
