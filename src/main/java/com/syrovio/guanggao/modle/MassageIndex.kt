/*
 * Gson maps a JSON response onto these classes: a status code, an info string, one Faq object and
 * a list of Data entries.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class MassageIndex(
        @SerializedName("data")
    var `data`: List<Data> = listOf(),
        @SerializedName("faq")
    var faq: Faq = Faq(),
        @SerializedName("info")
    var info: String = "",
        @SerializedName("status")
    var status: Int = 0
) {
    data class Faq(
            @SerializedName("des")
        var des: String = "",
            @SerializedName("title")
        var title: String = ""
    )

    /**
     * The lastTime property receives the "last_time" key only because of its annotation, since
     * Gson otherwise matches the Kotlin field name.
     */
    data class Data(
            @SerializedName("des")
        var des: String = "",
            @SerializedName("isv")
        var isv: Int = 0,
            @SerializedName("last_time")
        var lastTime: String = "",
            @SerializedName("num")
        var num: Int = 0,
            @SerializedName("title")
        var title: String = ""
    )
}
