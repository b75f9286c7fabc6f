package com.syrovio.guanggao.modle

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

/**
 * One province of assets/province.json, with its cities and their areas. A city may have no area
 * list.
 */
data class ProvinceBean(
    @SerializedName("name")
    var name: String = "",
    @SerializedName("city")
    var city: List<City>? = null
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }

    data class City(
        @SerializedName("name")
        var name: String = "",
        @SerializedName("area")
        var area: List<String>? = null
    )
}
