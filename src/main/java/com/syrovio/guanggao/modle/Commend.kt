package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/** A related template recommended with a template (MouldDetail.commend). */
data class Commend(
    @SerializedName("cover")
    var cover: String = ""
)
