/*
 * Gson maps a JSON response onto these classes: a status code, an info text and one nested Share
 * holding title, description, image and URL strings.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class ShareWx(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("share")
    var share: Share = Share(),
    @SerializedName("status")
    var status: Int = 0
) {
    /**
     * The share field defaults to a Share of empty strings, so a response without a "share" key
     * still gives a non-null object.
     */
    data class Share(
        @SerializedName("shareDes")
        var shareDes: String = "",
        @SerializedName("shareImg")
        var shareImg: String = "",
        @SerializedName("shareTitle")
        var shareTitle: String = "",
        @SerializedName("shareUrl")
        var shareUrl: String = ""
    )
}
