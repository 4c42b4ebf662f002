package com.albebex.wireless.activation.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.albebex.wireless.activation.ui.base.BackHandler

object HandleBackUtil {
    fun handleBackPress(fragmentManager: FragmentManager?): Boolean {
        if (fragmentManager != null) {
            val fragmentList = fragmentManager.fragments
            // Walks from the last fragment in the list backwards, so the topmost fragment gets the
            // back press first. The loop stops at the first fragment that consumes it.
            for (i in fragmentList.size - 1 downTo 0) {
                val fragment = fragmentList[i]
                if (isFragmentBackHandled(fragment)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Delegate the onBackPressed method to the fragment.
     *
     * @param fragment the fragment that handles the back pressed case.
     * @return true if the back pressed is handled by the fragment, by returning true;
     * otherwise, return false.
     */
    private fun isFragmentBackHandled(fragment: Fragment): Boolean {
        // The && chain short-circuits, so onBackPressed is called only on a visible, user-visible
        // BackHandler.
        return fragment.isVisible && fragment.userVisibleHint && fragment is BackHandler
                && fragment.onBackPressed()
    }
}
