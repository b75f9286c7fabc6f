/*
 * Gson maps this response's city id and name, did, info and status here; absent keys keep the
 * empty or zero defaults.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class IndexStart(
    @SerializedName("cityId")
    var cityId: String = "",
    @SerializedName("cityName")
    var cityName: String = "",
    @SerializedName("did")
    var did: Int = 0,
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
)
