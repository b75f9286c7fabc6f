package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * status 1: the WeChat account is bound to a phone, and uid is that user.
 */
data class LoginWxbind(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("uid")
    var uid: String = ""
)
