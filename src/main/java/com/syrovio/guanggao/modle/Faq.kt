/*
 * Gson model of a response holding a status code, an info text and a list of news entries.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class Faq(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("news")
    var news: List<New> = listOf(),
    @SerializedName("status")
    var status: Int = 0
) {
    /**
     * Every field has a default, so Kotlin adds a no-arg constructor and any key missing from the
     * JSON keeps its empty or zero value.
     */
    data class New(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("title")
        var title: String = "",
        @SerializedName("url")
        var url: String = ""
    )
}
