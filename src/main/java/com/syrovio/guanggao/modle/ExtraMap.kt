package com.syrovio.guanggao.modle

import java.io.Serializable

/**
 * Tells MainActivity what to open: code "app_i", "app_find" or "app_my" picks a tab, "app_msg" the
 * messages, "web" the page at url with title. Empty strings open nothing.
 */
data class ExtraMap(
    var code: String = "",
    var url: String = "",
    var title: String = "",
    var id: String = "",
    var content: String = ""
) : Serializable
