/*
 * Declares a single success callback that takes no arguments and returns nothing.
 */
package com.syrovio.guanggao.interfacepage

interface SendInterface {
    fun onSuccess()
}
