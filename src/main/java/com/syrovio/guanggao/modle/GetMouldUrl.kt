package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/** url is the template's zip. */
data class GetMouldUrl(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("url")
    var url: String = ""
)
