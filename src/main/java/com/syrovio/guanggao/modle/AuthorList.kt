/*
 * Holds a Gson-parsed response whose list carries nested X entries, each mapped by
 * @SerializedName.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor and absent keys keep
 * their defaults, such as an empty list.
 */
data class AuthorList(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("list")
    var list: List<X> = listOf(),
    @SerializedName("status")
    var status: Int = 0
) {
    data class X(
        @SerializedName("headimg")
        var headimg: String = "",
        @SerializedName("mobile")
        var mobile: String = "",
        @SerializedName("nickname")
        var nickname: String = "",
        @SerializedName("num")
        var num: Int = 0,
        @SerializedName("uid")
        var uid: Int = 0
    )
}
