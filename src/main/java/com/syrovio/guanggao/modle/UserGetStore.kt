/*
 * Gson model of a reply that carries one store: its name, intro, category, banner images and
 * address fields. Every property has a default, so Kotlin generates a no-argument constructor.
 * Keys missing from the JSON are left as empty strings, empty lists or 0 rather than null.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class UserGetStore(
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("store")
    var store: Store = Store()
) {
    /** type is the category's name, imgs the banner image URLs. */
    data class Store(
        @SerializedName("address")
        var address: String = "",
        @SerializedName("cid")
        var cid: String = "",
        @SerializedName("city")
        var city: String = "",
        @SerializedName("district")
        var district: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("imgs")
        var imgs: List<String> = listOf(),
        @SerializedName("intro")
        var intro: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("province")
        var province: String = "",
        @SerializedName("type")
        var type: String = ""
    )
}
