package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/** The reply of the multipart image upload: each stored image's id and URL. */
data class UploadFiles(
    @SerializedName("img")
    var img: List<Img> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
) {
    data class Img(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("img")
        var img: String = ""
    )
}
