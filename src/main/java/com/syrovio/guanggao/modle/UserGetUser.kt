/*
 * Gson fills this from a JSON reply: a DataUser payload, an info text, and integer status and
 * state codes.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class UserGetUser(
    @SerializedName("data")
    var `data`: DataUser = DataUser(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("state")
    var state:Int = 0
)
