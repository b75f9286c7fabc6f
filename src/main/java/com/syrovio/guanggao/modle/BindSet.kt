/*
 * Gson model of a reply with a status, an info message and the user's phone number plus a flag
 * telling whether WeChat is bound.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class BindSet(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("user")
    var user: User = User()
) {
    /** bind 0: no WeChat account bound. */
    data class User(
        @SerializedName("bind")
        var bind: Int = 0,
        @SerializedName("mobile")
        var mobile: String = ""
    )
}
