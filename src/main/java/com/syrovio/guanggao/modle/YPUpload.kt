/*
 * Gson fills this from a JSON upload reply: a result code and message, plus the stored file's
 * size, MIME type, time and URL.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class YPUpload(
        @SerializedName("code")
    var code: Int = 0,
        @SerializedName("file_size")
    var fileSize: Int = 0,
        @SerializedName("message")
    var message: String = "",
        @SerializedName("mimetype")
    var mimetype: String = "",
        @SerializedName("time")
    var time: Int = 0,
        @SerializedName("url")
    var url: String = ""
)
