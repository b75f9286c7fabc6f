/*
 * Gson model holding one title string, empty when the JSON omits it.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class PosterMachine(
    @SerializedName("title")
    var title: String = ""
)
