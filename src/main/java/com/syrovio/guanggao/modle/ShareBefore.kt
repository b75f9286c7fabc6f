/*
 * Gson maps a JSON response onto these classes by their @SerializedName keys: a status code, an
 * info text and a list of Data entries.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class ShareBefore(
    @SerializedName("data")
    var `data`: List<Data> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
) {
    /**
     * Every property has a default, so Kotlin adds a no-arg constructor, and keys missing from the
     * JSON keep these values, such as isCheck staying false.
     */
    data class Data(
        @SerializedName("headimg")
        var headimg: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("mobile")
        var mobile: String = "",
        @SerializedName("nickname")
        var nickname: String = "",
        @SerializedName("isCheck")
        var isCheck:Boolean = false
    )
}
