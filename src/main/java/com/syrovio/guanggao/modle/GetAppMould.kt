/*
 * Gson model of a response with a status, an info text and a data list of entries, each holding a
 * cover, filename, id and integer direction and under values.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class GetAppMould(
    @SerializedName("data")
    var data: List<Data> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
) {
    /**
     * isCheck is mapped from JSON like the other fields and stays false when the key is absent.
     */
    data class Data(
        @SerializedName("cover")
        var cover: String = "",
        @SerializedName("direction")
        var direction: Int = 0,
        @SerializedName("filename")
        var filename: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("under")
        var under: Int = 0,
        @SerializedName("isCheck")
        var isCheck: Boolean = false
    )
}
