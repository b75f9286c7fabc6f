package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

class GetSort {

    /**
     * Every parameter has a default, giving a no-arg constructor, so keys missing from the JSON
     * stay "", 0 or an empty list, not null.
     */
    data class GetSort_2(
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
         * Prints a "GetSort(" prefix instead of the generated "GetSort_2(" one.
         */
        override fun toString(): String {
            return "GetSort(data=$data, info=$info, status=$status, state=$state, num=$num)"
        }
    }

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
