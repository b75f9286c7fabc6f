package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/** A user who used a template (MouldDetail.use). */
data class Use(
    @SerializedName("headimg")
    var headimg: String = "",
    @SerializedName("nickname")
    var nickname: String = ""
)
