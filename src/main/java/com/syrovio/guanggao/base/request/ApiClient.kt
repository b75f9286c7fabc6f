/*
 * Each public call wraps its request in async, which runs it on the pool. open rewrites the host
 * through serverUrl and sets timeouts, read rejects non-2xx replies, and the returned text or path
 * goes to onSuccess. Any exception thrown along the way becomes onError. The context parameters
 * are not read by these methods. Both callback kinds are posted to the main looper through main.
 */
package com.syrovio.guanggao.base.request

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * HTTP for the whole app. Work runs on a small pool; every callback arrives on the main thread.
 * onError covers any IO failure and any status outside 2xx.
 */
object ApiClient {
    /**
     * At most three requests run at once; later ones wait in the pool's queue.
     */
    private val pool = Executors.newFixedThreadPool(3)
    private val main = Handler(Looper.getMainLooper())

    /**
     * onSuccess receives the response body as text, or for downloads the saved file's path.
     */
    interface CallBack {
        fun onSuccess(s: String)
        fun onError()
    }

    /**
     * uploadProgress gets whole percentages from 0 to 100 as floats, also on the main thread.
     */
    interface UpLoadCallBack {
        fun onSuccess(json: String)
        fun onError()
        fun uploadProgress(progress: Float)
    }

    /** With the setting guanggao.server, the scheme and host of [url] become that address. */
    fun serverUrl(url: String): String {
        val server = System.getProperty("guanggao.server")
        val start = url.indexOf("://")
        // Without the setting, or for a url with no scheme separator, the url is used unchanged.
        if (server.isNullOrEmpty() || start < 0) return url
        val end = url.indexOfAny(charArrayOf('/', '?', '#'), start + 3)
        return server.trimEnd('/') + (if (end < 0) "" else url.substring(end))
    }

    fun post(context: Context, okObject: OkObject, callBack: CallBack) = async(callBack::onSuccess, callBack::onError) {
        val c = open(okObject.url)
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        // The form body is the same encoded query that get appends to its url.
        c.outputStream.use { it.write(query(okObject.params).toByteArray()) }
        String(read(c).use { it.readBytes() })
    }

    fun get(context: Context, okObject: OkObject, callBack: CallBack) = async(callBack::onSuccess, callBack::onError) {
        val q = query(okObject.params)
        val url = okObject.url
        // For example, "u?a=1" with params b=2 becomes "u?a=1&b=2"; with no params the url is left
        // as is.
        val full = if (q.isEmpty()) url else url + (if ('?' in url) "&" else "?") + q
        String(read(open(full)).use { it.readBytes() })
    }

    /** Saves [url] as <external storage>/[dirName]/[fileName]; onSuccess gets its absolute path. */
    fun downLoadFile(context: Context, url: String, dirName: String, fileName: String, callBack: CallBack) = async(callBack::onSuccess, callBack::onError) {
        val dir = File(Environment.getExternalStorageDirectory(), dirName)
        dir.mkdirs()
        val file = File(dir, fileName)
        // The body is first written to a ".part" file and only renamed at the end, so the final
        // name never holds a half-written download.
        val part = File(dir, "$fileName.part")
        read(open(url)).use { input -> part.outputStream().use { input.copyTo(it) } }
        // A failed rename throws, which async turns into onError.
        if (!part.renameTo(file)) throw IOException("cannot save $file")
        file.absolutePath
    }

    /** multipart/form-data POST: the params as fields, each file as a "file[]" part. */
    fun upFiles(context: Context, okObject: OkObject, files: List<File>, callBack: UpLoadCallBack) =
        async(callBack::onSuccess, callBack::onError) {
            // The nanosecond suffix makes it unlikely that the boundary occurs inside the field
            // text.
            val boundary = "----guanggao" + System.nanoTime()
            val fields = ByteArrayOutputStream()
            okObject.params.forEach { (k, v) ->
                fields.write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray())
            }
            val heads = files.map {
                ("--$boundary\r\nContent-Disposition: form-data; name=\"file[]\"; filename=\"${it.name}\"\r\n" +
                        "Content-Type: application/octet-stream\r\n\r\n").toByteArray()
            }
            val tail = "--$boundary--\r\n".toByteArray()
            // Must equal every byte send writes: the field block, the tail, and for each file its
            // header, its length and the 2-byte CRLF after it. For one 1000-byte file with 150
            // header bytes, 200 field bytes and a 30-byte tail, the total is 200 + 30 + 152 + 1000
            // = 1382.
            val total = fields.size() + tail.size + heads.sumOf { it.size + 2L } + files.sumOf { it.length() }
            val c = open(okObject.url)
            c.requestMethod = "POST"
            c.doOutput = true
            // In fixed-length mode the body is streamed rather than buffered, and writing more or
            // fewer bytes than total makes the request fail.
            c.setFixedLengthStreamingMode(total)
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            var sent = 0L
            // Starting at -1 ensures the first write reports progress, even at 0%.
            var shown = -1
            c.outputStream.use { out ->
                fun send(b: ByteArray, n: Int = b.size) {
                    out.write(b, 0, n)
                    sent += n
                    // Integer percent of bytes written so far; with total 1382 and 700 sent this
                    // is 50. Only a change is posted, so there are at most 101 progress posts.
                    val p = (100 * sent / total).toInt()
                    if (p != shown) {
                        shown = p
                        main.post { callBack.uploadProgress(p.toFloat()) }
                    }
                }
                send(fields.toByteArray())
                files.forEachIndexed { i, f ->
                    send(heads[i])
                    f.inputStream().use { input ->
                        val buf = ByteArray(8192)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            send(buf, n)
                        }
                    }
                    // Closes this file's part before the next boundary.
                    send("\r\n".toByteArray())
                }
                send(tail)
            }
            // The response is read only after the whole body has been sent.
            String(read(c).use { it.readBytes() })
        }

    /** Runs [work] on the pool; its text goes to [onSuccess], any failure to [onError], both on the main thread. */
    private fun async(onSuccess: (String) -> Unit, onError: () -> Unit, work: () -> String) {
        pool.execute {
            val result = try {
                work()
            } catch (e: Exception) {
                // Any thrown exception, including read's HTTP status error, reduces to null here.
                null
            }
            // Only one of the two callbacks runs, always through the main looper.
            main.post { if (result != null) onSuccess(result) else onError() }
        }
    }

    private fun open(url: String): HttpURLConnection =
        (URL(serverUrl(url)).openConnection() as HttpURLConnection).apply {
            // Connecting may take 15 seconds and each read may wait 60.
            connectTimeout = 15000
            readTimeout = 60000
        }

    private fun read(c: HttpURLConnection): InputStream {
        // Reading responseCode sends the request if it has not been sent yet; a status outside
        // 200..299 throws, so callers only ever parse successful bodies.
        if (c.responseCode !in 200..299) throw IOException("HTTP ${c.responseCode}")
        return c.inputStream
    }

    /**
     * Keys and values are URL-encoded as UTF-8; the field order follows the map's iteration order.
     */
    private fun query(params: Map<String, String>) =
        params.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
}
