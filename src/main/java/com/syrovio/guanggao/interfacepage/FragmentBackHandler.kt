/*
 * Declares a single back-press callback whose result is a Boolean.
 */
package com.syrovio.guanggao.interfacepage

/**返回键接口*/
interface FragmentBackHandler {
    fun onBackPressed(): Boolean
}
