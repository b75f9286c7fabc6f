/*
 * Gson fills these properties from the JSON keys named in @SerializedName; every property is
 * nullable, so an absent key leaves null.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class Afters_My(
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("headimg")
    val headimg: String?,
    @SerializedName("report_url")
    val reportUrl: String?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("info")
    val info: String?
)
