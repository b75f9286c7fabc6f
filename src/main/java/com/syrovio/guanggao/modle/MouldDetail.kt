/*
 * Gson model for a mould detail response, holding one Mould, lists of Commend and Use items, info
 * text and integer islike and status fields.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * Each property has a default, so Gson can build it with no arguments, and keys absent from the
 * JSON keep empty values.
 */
data class MouldDetail(
    @SerializedName("commend")
    var commend: List<Commend> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("islike")
    var islike: Int = 0,
    @SerializedName("mould")
    var mould: Mould = Mould(),
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("use")
    var use: List<Use> = listOf()
)
