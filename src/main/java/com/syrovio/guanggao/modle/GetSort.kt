/*
 * Maps a JSON response through Gson by its SerializedName keys into a Data list plus info, status,
 * state and num values.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor that Gson uses; absent
 * keys keep these defaults, such as an empty list.
 */
data class GetSort(
    @SerializedName("data")
    var data: List<Data> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("state")
    var state: Int = 0,
    @SerializedName("num")
    var num: Int = 0
) {

    /**
     * Property names copy the JSON keys, snake_case included.
     */
    data class Data(
        @SerializedName("filename")
        var filename: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("sid")
        var sid: Int = 0,
        @SerializedName("path")
        var path: String = "",
        @SerializedName("playtime")
        var playtime: Int = 0,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("cover")
        var cover: String = "",
        @SerializedName("isplay")
        var isplay: Int = 0,
        @SerializedName("under")
        var under: Int = 0,
        @SerializedName("uploading")
        var uploading: Int = 0,
        @SerializedName("is_down_fail")
        var is_down_fail: Int = 0,
        @SerializedName("play_state")
        var play_state: Int = 0
    )

}
