/*
 * Gson model for a banner response, holding a list of Banner items plus info text and a status
 * code.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class MouldBanner(
    @SerializedName("banner")
    var banner: List<Banner> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
)
