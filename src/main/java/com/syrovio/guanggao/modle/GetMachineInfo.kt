package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class GetMachineInfo(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("poster")
    var poster: Poster = Poster(),
    @SerializedName("status")
    var status: Int = 0
) {
    /**
     * direction 1 is vertical, 0 horizontal. used and storage are numbers of gigabytes, as text.
     */
    data class Poster(
        @SerializedName("direction")
        var direction: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("storage")
        var storage: String = "",
        @SerializedName("used")
        var used: String = ""
    )
}
