/*
 * Draws a gauge as two arcs that share one start angle: a background arc over the full configured
 * sweep, and a filled arc whose sweep is proportional to value out of maxValue. The constructor
 * reads stroke width, colours, start angle, sweep and maximum from XML attributes and then sets up
 * the stroke paint. Changing value, fill colour, sweep, stroke width or maximum requests a redraw.
 * On each draw, a square box centred in the view is recomputed and inset by half the stroke, so
 * the rounded stroke stays inside the view.
 */
package com.albebex.speedtest.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.albebex.speedtest.R
import kotlin.math.abs

class GaugeView : View {
    private val paint = Paint()
    private val rect = RectF()
    var value: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Colour of the unfilled background arc, set through the overridden setBackgroundColor.
     */
    private var backgroundColor: Int = 0
    var fillColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var angles: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var startAngle: Int = 0
    var strokeWidth: Float = 0.0f
        set(value) {
            field = value
            invalidate()
        }
    var maxValue: Int = 0
        set(value) {
            field = value
            invalidate()
        }


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GaugeView, 0, 0)

        try {
            // Without attributes the defaults apply: a 10px stroke, light grey background, white
            // fill, start at 135 degrees, a 270-degree sweep and a maximum of 1000.
            strokeWidth = typedArray.getDimension(R.styleable.GaugeView_gauge_strokeWidth, 10.0f)
            setBackgroundColor(
                typedArray.getColor(
                R.styleable.GaugeView_gauge_backgroundColor,
                Color.LTGRAY)
            )
            fillColor = typedArray.getColor(R.styleable.GaugeView_gauge_fillColor, Color.WHITE)
            startAngle = typedArray.getInt(R.styleable.GaugeView_gauge_startAngle, 135)
            angles = typedArray.getInt(R.styleable.GaugeView_gauge_angles, 270)
            maxValue = typedArray.getInt(R.styleable.GaugeView_gauge_maxValue, 1000)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            typedArray.recycle()
        }

        // Runs after the attributes are read, so the paint gets the stroke width taken from XML.
        initPaint()
    }

    private fun initPaint() {
        paint.strokeWidth = strokeWidth
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        calculateRectBounds()
        paint.color = backgroundColor
        canvas.drawArc(rect, startAngle.toFloat(), angles.toFloat(), false, paint)

        paint.color = fillColor
        // The start angle cancels out, so the sweep is value times |angles| over maxValue, drawn
        // clockwise from startAngle; for example, value 500 with angles 270 and maxValue 1000
        // gives a 135-degree fill.
        canvas.drawArc(rect, startAngle.toFloat(), (startAngle + value * (abs(angles).toDouble() / maxValue) - startAngle).toFloat(), false, paint)
    }

    private fun calculateRectBounds() {
        // The box is a square whose side is the shorter view dimension, centred along the longer
        // one, using integer halves; for example, width 200, height 300 and stroke 10 give (5, 55,
        // 195, 245).
        if (this.width <= this.height) {
            rect.set(
                strokeWidth / 2,
                (height / 2 - this.width / 2) + strokeWidth / 2,
                this.width - strokeWidth / 2,
                height - (height / 2 - this.width / 2) - strokeWidth / 2
            )
        } else {
            rect.set(
                strokeWidth / 2 + ((this.width / 2 - this.height / 2).toFloat() ) ,
                strokeWidth / 2,
                this.width - (this.width / 2 - this.height / 2) - strokeWidth / 2,
                height - strokeWidth / 2
            )
        }
    }

    /**
     * Overrides the View method, so the colour goes to the background arc and not to the view's
     * own background.
     */
    override fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        invalidate()
    }

}
