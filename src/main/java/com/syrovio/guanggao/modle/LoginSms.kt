/*
 * Holds the fields of a login reply, each property filled from the JSON key named in its
 * SerializedName annotation.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, either an empty string or zero, so the class can also be built
 * with no arguments.
 */
data class LoginSms(
        @SerializedName("headImg")
        var headImg: String = "",
        @SerializedName("info")
        var info: String = "",
        @SerializedName("nickname")
        var nickname: String = "",
        @SerializedName("status")
        var status: Int = 0,
        @SerializedName("uid")
        var uid: String = "",
        @SerializedName("userName")
        var userName: String = ""
)
