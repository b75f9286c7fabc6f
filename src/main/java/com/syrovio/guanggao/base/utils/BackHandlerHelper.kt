package com.syrovio.guanggao.base.utils

import android.support.v4.app.Fragment
import com.syrovio.guanggao.interfacepage.FragmentBackHandler

object BackHandlerHelper {
    /** Offers Back to the visible child fragments that handle it, newest first; true when one did. */
    fun handleBackPress(fragment: Fragment): Boolean =
        fragment.childFragmentManager.fragments.asReversed().any {
            it is FragmentBackHandler && it.isVisible && it.userVisibleHint && it.onBackPressed()
        }
}
