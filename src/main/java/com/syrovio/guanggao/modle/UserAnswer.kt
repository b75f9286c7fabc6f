package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * The user's feedback entries with their answers. The fields keep the server's snake_case names.
 */
data class UserAnswer(
    @SerializedName("data")
    var `data`: List<DataBean> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
) {
    /** imgs is one image URL, empty when the question had none. */
    data class DataBean(
        @SerializedName("answer")
        var answer: String = "",
        @SerializedName("create_time")
        var create_time: String = "",
        @SerializedName("imgs")
        var imgs: String = "",
        @SerializedName("question")
        var question: String = "",
        @SerializedName("update_time")
        var update_time: String = ""
    )
}
