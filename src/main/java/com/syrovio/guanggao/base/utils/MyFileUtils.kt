package com.syrovio.guanggao.base.utils

import java.io.File

object MyFileUtils {
    /** Replaces the file's text with [content], making its folders when missing. */
    fun writeStringToFile(content: String, filePath: String) {
        val file = File(filePath)
        file.parentFile?.mkdirs()
        file.writeText(content)
    }

    /** Copies [src] over [dst]; false when [src] is missing or the copy fails. */
    fun copyFile(src: String?, dst: String): Boolean = src != null && try {
        File(src).copyTo(File(dst), true)
        true
    } catch (e: Exception) {
        false
    }
}
