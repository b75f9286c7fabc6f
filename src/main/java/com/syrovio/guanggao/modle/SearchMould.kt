/*
 * Gson model of a paged search response, in which status and info wrap a mould block. That block
 * holds the paging counters and a data list of items, each with author, cover, id and name
 * strings.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class SearchMould(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("mould")
    var mould: Mould = Mould(),
    @SerializedName("status")
    var status: Int = 0
) {
    /**
     * current_page arrives as a string while last_page, per_page and total are integers, so
     * comparing the current page with the last page needs a conversion first.
     */
    data class Mould(
        @SerializedName("current_page")
        var currentPage: String = "",
        @SerializedName("data")
        var `data`: List<Data> = listOf(),
        @SerializedName("last_page")
        var lastPage: Int = 0,
        @SerializedName("per_page")
        var perPage: Int = 0,
        @SerializedName("total")
        var total: Int = 0
    )

    data class Data(
        @SerializedName("author")
        var author: String = "",
        @SerializedName("cover")
        var cover: String = "",
        @SerializedName("id")
        var id: String = "",
        @SerializedName("name")
        var name: String = ""
    )
}
