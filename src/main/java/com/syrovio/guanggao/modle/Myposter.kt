/*
 * Gson model of a poster list response, in which a status code and info message wrap a list of
 * entries. Each entry carries ids, a type and integer direction and state codes, and a picker view
 * shows it by its name.
 */
package com.syrovio.guanggao.modle

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class Myposter(
    @SerializedName("data")
    var `data`: List<Data> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
) {

    class Data(
        @SerializedName("direction")
        var direction: Int = 0,
        @SerializedName("state")
        var state: Int = 0,
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("poster_id")
        var posterId: String = "",
        @SerializedName("type")
        var type: String = ""
    ):IPickerViewData{
        /**
         * The picker shows the entry's name, so an entry whose JSON lacks a name shows the empty
         * default.
         */
        override fun getPickerViewText(): String? {
            return  name
        }
    }
}
