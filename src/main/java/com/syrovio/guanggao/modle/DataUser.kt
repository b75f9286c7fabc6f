/*
 * Holds one user's profile as read from JSON by Gson, with each property bound to the key named in
 * its annotation.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an instance can be built with no arguments and unset fields
 * stay empty strings or zero.
 */
data class DataUser(
    @SerializedName("birth")
    var birth: String = "",
    @SerializedName("headimg")
    var headimg: String = "",
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("intro")
    var intro: String = "",
    @SerializedName("nickname")
    var nickname: String = "",
    @SerializedName("render")
    var render: Int = 0
)
