/*
 * Gson maps a JSON response onto these classes: a top-level envelope with info and status fields,
 * whose list holds one page of Data records together with paging counters. Nested types are
 * reached only through the parent, so callers read list.data for the records and list's counters
 * to page. Every property has a default, so a missing key leaves that default in place.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

//企业素材列表

data class EnterpriseMaterial(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("list")
    var list: ListX = ListX(),
    @SerializedName("status")
    var status: Int = 0
){
    /**
     * currentPage is declared as a String while lastPage, perPage and total are Ints, so comparing
     * pages needs a conversion first.
     */
    data class ListX(
        @SerializedName("data")
        var `data`: List<Data> = listOf(),
        @SerializedName("current_page")
        var currentPage: String = "",
        @SerializedName("last_page")
        var lastPage: Int = 0,
        @SerializedName("per_page")
        var perPage: Int = 0,
        @SerializedName("total")
        var total: Int = 0
    )

    /**
     * etime, filesize and uid are typed Any?, so Gson fills them with whatever JSON type arrives,
     * such as Double, String or null, and callers must check the type before use.
     */
    data class Data(
        @SerializedName("create_time")
        var createTime: Int = 0,
        @SerializedName("direction")
        var direction: Int = 0,
        @SerializedName("etime")
        var etime: Any? = Any(),
        @SerializedName("filename")
        var filename: String = "",
        @SerializedName("filesize")
        var filesize: Any? = Any(),
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("imgs")
        var imgs: String = "",
        @SerializedName("isdelete")
        var isdelete: Int = 0,
        @SerializedName("nickname")
        var nickname: String = "",
        @SerializedName("number")
        var number: Int = 0,
        @SerializedName("share")
        var share: Int = 0,
        @SerializedName("share_time")
        var shareTime: Int = 0,
        @SerializedName("sid")
        var sid: Int = 0,
        @SerializedName("status")
        var status: Int = 0,
        @SerializedName("time")
        var time: Int = 0,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("uid")
        var uid: Any? = Any(),
        @SerializedName("update_time")
        var updateTime: Int = 0,
        @SerializedName("url")
        var url: String = ""
    )
}
