package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The editor page's data (what saveData() returns and conf.json holds). imageIndex is the index in
 * images of the picture being replaced. Serializable, as it travels as an intent extra.
 */
data class TemplateJson(
    @SerializedName("imageIndex")
    var imageIndex: Int = 0,
    @SerializedName("images")
    var images: List<Image> = listOf(),
    @SerializedName("video")
    var video: List<Video> = listOf()
) : Serializable {
    /** url is relative to the template folder; width and height give the crop ratio. */
    data class Image(
        @SerializedName("height")
        var height: Int = 0,
        @SerializedName("url")
        var url: String = "",
        @SerializedName("width")
        var width: Int = 0
    ) : Serializable

    data class Video(
        @SerializedName("url")
        var url: String = ""
    ) : Serializable
}
