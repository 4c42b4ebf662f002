/*
 * Singleton resource lookup. init must run before any getter, because each getter reads the
 * lateinit context and throws UninitializedPropertyAccessException otherwise. Colors and drawables
 * resolve with a null theme.
 */
package com.albebex.wireless.activation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

object ResourceFetcher {
    private lateinit var context: Context
    fun init(context: Context) {
        this.context = context
    }
    fun getString (stringResId : Int) : String {
        return context.resources.getString(stringResId)
    }

    fun getColor (colorId : Int): Int =
        ResourcesCompat.getColor(context.resources,colorId,null)


    fun getDrawable(drawableId : Int) : Drawable? =
        ResourcesCompat.getDrawable(context.resources,drawableId,null)
}
