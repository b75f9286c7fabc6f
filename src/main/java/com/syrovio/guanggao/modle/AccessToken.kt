package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/** The WeChat sns/oauth2/access_token reply. */
data class AccessToken(
    @SerializedName("access_token")
    var access_token: String = "",
    @SerializedName("openid")
    var openid: String = ""
)
