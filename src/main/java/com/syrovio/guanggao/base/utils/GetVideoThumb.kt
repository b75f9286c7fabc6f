/*
 * Grabs a frame of a local video on a background thread, saves it as a PNG and hands the file to a
 * listener on the main thread.
 */
package com.syrovio.guanggao.base.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import java.io.File

object GetVideoThumb {
    fun interface OnLoadVideoImageListener {
        fun onLoadImage(file: File?)
    }

    /** Saves a frame of the video as a PNG in the app cache and reports it on the main thread; null on failure. */
    @JvmStatic
    fun getImageForVideo(videoPath: String, listener: OnLoadVideoImageListener) {
        // A new thread per call, because decoding and PNG compression are slow.
        Thread {
            val file = try {
                val video = File(videoPath)
                val retriever = MediaMetadataRetriever()
                val frame = try {
                    retriever.setDataSource(videoPath)
                    retriever.frameAtTime
                } finally {
                    // The retriever is released even when reading the frame throws.
                    retriever.release()
                }
                // The name joins the parent folder and base name, so "/x/clips/a.mp4" becomes
                // "clips_a.png"; a null frame gives a null file.
                frame?.let { bitmap ->
                    File(Utils.getApp().cacheDir, video.parentFile?.name + "_" + video.nameWithoutExtension + ".png").also { out ->
                        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                }
            } catch (e: Exception) {
                null
            }
            // Success and failure both arrive here, the latter as null.
            Handler(Looper.getMainLooper()).post { listener.onLoadImage(file) }
        }.start()
    }
}
