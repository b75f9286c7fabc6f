package com.syrovio.guanggao.base.utils

import android.content.Context
import java.io.IOException

class GetJsonDataUtil {
    /** The text of the assets file [fileName]; empty when it cannot be read. */
    fun getJson(context: Context, fileName: String): String = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        ""
    }
}
