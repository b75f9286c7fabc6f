/*
 * Maps a Gson response whose cate entries, each an id plus a name, can feed a picker view
 * directly.
 */
package com.syrovio.guanggao.modle

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class GetStoreCate(
    @SerializedName("cate")
    var cate: List<Cate> = listOf(),
    @SerializedName("info")
    var info: String = "",
    @SerializedName("status")
    var status: Int = 0
) {
    data class Cate(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("name")
        var name: String = ""
    ):IPickerViewData{
        /**
         * The picker shows only the name, so entries sharing a name look identical.
         */
        override fun getPickerViewText(): String {
         return name
        }
    }
}
