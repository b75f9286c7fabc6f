/*
 * Declares a single click callback, onViewClick, that takes no arguments and returns nothing.
 */
package com.syrovio.guanggao.interfacepage

interface ViewClick {
    fun onViewClick()
}
