/*
 * Reports whether the active network is connected; false when there is no active network.
 */
package com.syrovio.guanggao.base.utils

import android.content.Context
import android.net.ConnectivityManager

object CheckNetwork {
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
