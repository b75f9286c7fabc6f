package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

/**
 * The plain reply of the server: status 1 is success, otherwise info says why.
 */
data class CurrencyJson(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
)
