/*
 * Models a paged list reply for Gson: the outer object carries a status code, an info string, a
 * list of entries and a page block. The nested Data and Page types are mapped key by key through
 * SerializedName. Every property defaults to an empty value.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class Massage (
        @SerializedName("data")
        var `data`: List<Data> = listOf(),
        @SerializedName("info")
        var info: String = "",
        @SerializedName("page")
        var page: Page = Page(),
        @SerializedName("status")
        var status: Int = 0
) {
    /**
     * One list entry. Snake_case JSON keys such as create_time map to camelCase properties, while
     * headimg and isv keep the raw key as their name.
     */
    data class Data(
            @SerializedName("create_time")
            var createTime: String = "",
            @SerializedName("des_content")
            var desContent: String = "",
            @SerializedName("des_name")
            var desName: String = "",
            @SerializedName("headimg")
            var headimg: String = "",
            @SerializedName("img")
            var img: String = "",
            @SerializedName("img_des")
            var imgDes: String = "",
            @SerializedName("img_name")
            var imgName: String = "",
            @SerializedName("isv")
            var isv: Int = 0,
            @SerializedName("title_content")
            var titleContent: String = "",
            @SerializedName("title_name")
            var titleName: String = "",
            @SerializedName("url")
            var url: String = ""
    )

    /**
     * Paging counters as sent in the reply; all four default to zero, as does the outer page
     * default Page().
     */
    data class Page(
            @SerializedName("dataTotal")
            var dataTotal: Int = 0,
            @SerializedName("page")
            var page: Int = 0,
            @SerializedName("pageSize")
            var pageSize: Int = 0,
            @SerializedName("pageTotal")
            var pageTotal: Int = 0
    )
}
