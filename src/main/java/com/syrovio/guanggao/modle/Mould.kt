/*
 * Gson fills one record from a JSON object, with each annotation naming its key; since every
 * property has a default, an absent key leaves an empty string, empty list or zero.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * All properties are var, so callers may change a record after parsing.
 */
data class Mould(
        @SerializedName("author")
        var author: String = "",
        @SerializedName("cid")
        var cid: Int = 0,
        @SerializedName("cover")
        var cover: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("intro")
        var intro: String = "",
        @SerializedName("tags")
        var tags: List<String> = listOf(),
        @SerializedName("upload")
        var upload: String = "",
        @SerializedName("upload1")
        var upload1: String = "",
        @SerializedName("web")
        var web: String = "",
        @SerializedName("web1")
        var web1: String = "",
        @SerializedName("zan")
        var zan: Int = 0,
        @SerializedName("direction")
        var direction: Int = 0
)
