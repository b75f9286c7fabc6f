/*
 * Gson-mapped record whose properties default to empty strings and zero when keys are absent.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class Banner(
    @SerializedName("cover")
    var cover: String = "",
    @SerializedName("mid")
    var mid: Int = 0,
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("url")
    var url: String = ""
)
