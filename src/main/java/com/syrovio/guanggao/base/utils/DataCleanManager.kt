package com.syrovio.guanggao.base.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

object DataCleanManager {
    /** Size of the internal and external cache folders, e.g. "1.25MB" or "0.0Byte". */
    fun getTotalCacheSize(context: Context): String {
        var total = cacheDirs(context).sumOf { size(it) }.toDouble()
        val units = arrayOf("Byte", "KB", "MB", "GB", "TB")
        var i = 0
        while (total >= 1024 && i < units.size - 1) {
            total /= 1024
            i++
        }
        return if (i == 0) "${total}Byte" else BigDecimal(total).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i]
    }

    /** Deletes what the cache folders hold; the folders stay. */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun size(file: File): Long = if (file.isDirectory) file.listFiles()?.sumOf { size(it) } ?: 0L else file.length()
}
