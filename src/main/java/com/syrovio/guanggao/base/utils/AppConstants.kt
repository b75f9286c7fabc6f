package com.syrovio.guanggao.base.utils

object AppConstants {
    /** Base activities reload their data on resume whenever this differs from their own copy. */
    var changeControl = 2016
}
