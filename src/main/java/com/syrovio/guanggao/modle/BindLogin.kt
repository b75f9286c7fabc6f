/*
 * Gson-mapped record with defaults for absent keys; uid is declared as a String here, unlike the
 * Int uid in AuthorList.X.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class BindLogin(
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
