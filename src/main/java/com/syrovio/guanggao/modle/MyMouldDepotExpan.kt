/*
 * Same JSON shape as MyMouldDepot, but its types also serve as rows of an expandable list: each
 * Data is a top-level header of item type 0, and Mould rows are type 1.
 */
package com.syrovio.guanggao.modle

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

class MyMouldDepotExpan {

    data class MouldDepot(
        @SerializedName("data")
        var data: List<Data> = listOf(),
        @SerializedName("info")
        var info: String = "",
        @SerializedName("status")
        var status: Int = 0
    )

    /**
     * Gson fills mould, but the sub-item list inherited from AbstractExpandableItem is separate
     * and starts empty, so moulds show under a header only once added there.
     */
    data class Data(
        @SerializedName("cid")
        var cid: Int = 0,
        @SerializedName("mould")
        var mould: List<Mould> = listOf(),
        @SerializedName("name")
        var name: String = ""
    ) : AbstractExpandableItem<Mould>(), MultiItemEntity {
        /**
         * The adapter picks each row's layout by this value.
         */
        override fun getItemType(): Int {
            return 0
        }

        /**
         * Level 0 places a category at the top of the expand tree.
         */
        override fun getLevel(): Int {
            return 0
        }

    }

    data class Mould(
        @SerializedName("author")
        var author: String = "",
        @SerializedName("cover")
        var cover: String = "",
        @SerializedName("mid")
        var mid: Int = 0,
        @SerializedName("name")
        var name: String = ""
    ) : MultiItemEntity{
        override fun getItemType(): Int {
            return 1
        }
    }

}
