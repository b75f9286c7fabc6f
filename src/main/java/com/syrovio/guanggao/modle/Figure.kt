/*
 * Gson model of one item with string id, type and url fields, each empty by default.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class Figure(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("url")
    val url: String = ""
)
