/*
 * Gson model for a paged mould list response, with the page data held in the nested Lists and each
 * row in a Data.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class MouldGetlist(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("list")
    var list: Lists = Lists(),
    @SerializedName("status")
    var status: Int = 0
) {

    /**
     * currentPage is read as a String while lastPage, perPage and total are Ints, so page
     * comparisons need a conversion first.
     */
    data class Lists(
        @SerializedName("current_page")
        var currentPage: String = "",
        @SerializedName("data")
        var data: List<Data> = listOf(),
        @SerializedName("last_page")
        var lastPage: Int = 0,
        @SerializedName("per_page")
        var perPage: Int = 0,
        @SerializedName("total")
        var total: Int = 0
    )

    /**
     * One entry in the list, where every field, id included, is a String that defaults to empty.
     */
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
