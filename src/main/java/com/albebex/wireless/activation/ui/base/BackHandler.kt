package com.albebex.wireless.activation.ui.base

/**
 * Handler for pressing the back button
 */
interface BackHandler {
    /**
     * Respond Backpress
     *@return true - BackPressed handled
     * @return false - BackPressed not handled
     */
    fun onBackPressed(): Boolean
}
