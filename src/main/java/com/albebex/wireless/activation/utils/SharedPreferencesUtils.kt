/*
 * Reads and writes single typed values in one private preferences file whose name comes from a
 * string resource, looked up again on every call. Every write goes through apply, so the in-memory
 * value changes at once and the disk write happens later.
 */
package com.albebex.wireless.activation.utils

import android.content.Context
import android.content.SharedPreferences
import com.albebex.wireless.activation.R

/**
 * The app's preferences, kept in the file named by R.string.dish_preference, which the workers,
 * MMAConfigParser and RoadRunnerService also open directly.
 */
object SharedPreferencesUtils {

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.dish_preference), Context.MODE_PRIVATE)

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException rather
     * than returning the default.
     */
    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defaultValue)

    fun getInt(context: Context, key: String, defaultValue: Int): Int =
        preferences(context).getInt(key, defaultValue)

    /**
     * Returns "DEFAULT" for a key that holds no value.
     */
    fun getString(context: Context, key: String): String =
        preferences(context).getString(key, null) ?: PREFERENCES_STRING_DEFAULT_VALUE

    fun save(context: Context, key: String, value: Boolean) =
        preferences(context).edit().putBoolean(key, value).apply()

    fun save(context: Context, key: String, value: String) =
        preferences(context).edit().putString(key, value).apply()

    fun save(context: Context, key: String, value: Int) =
        preferences(context).edit().putInt(key, value).apply()

    fun remove(context: Context, key: String) = preferences(context).edit().remove(key).apply()

    fun removePreference(context: Context, key: String) = remove(context, key)

    /**
     * True whenever the key is stored, whatever its type, so it tells a stored value apart from
     * the defaults the getters return.
     */
    fun exists(context: Context, key: String): Boolean = preferences(context).contains(key)
}
