/*
 * Gson model of paging metadata; page arrives as a string while the totals and page size are
 * integers.
 */
package com.syrovio.guanggao.modle

import com.google.gson.annotations.SerializedName

data class Page(
    @SerializedName("dataTotal")
    val dataTotal: Int = 0,
    @SerializedName("page")
    val page: String = "",
    @SerializedName("pageSize")
    val pageSize: Int = 0,
    @SerializedName("pageTotal")
    val pageTotal: Int = 0
)
