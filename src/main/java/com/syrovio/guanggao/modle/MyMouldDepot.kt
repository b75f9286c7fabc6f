/*
 * Gson model for a JSON reply whose status and info wrap a list of categories, each with a cid, a
 * name and a list of moulds.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

class MyMouldDepot {

    /**
     * Every parameter has a default, so Kotlin gives a no-argument constructor and Gson keeps
     * these defaults for keys missing from the JSON.
     */
    data class MouldDepot(
        @SerializedName("data")
        var data: List<Data> = listOf(),
        @SerializedName("info")
        var info: String = "",
        @SerializedName("status")
        var status: Int = 0
    )

    data class Data(
        @SerializedName("cid")
        var cid: Int = 0,
        @SerializedName("mould")
        var mould: List<Mould> = listOf(),
        @SerializedName("name")
        var name: String = ""
    )

    data class Mould(
        @SerializedName("author")
        var author: String = "",
        @SerializedName("cover")
        var cover: String = "",
        @SerializedName("mid")
        var mid: Int = 0,
        @SerializedName("name")
        var name: String = ""
    )

}
