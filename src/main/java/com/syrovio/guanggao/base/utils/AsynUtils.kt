package com.syrovio.guanggao.base.utils

object AsynUtils {
    /** The last path an async file job worked on; only logged. */
    var path = ""
}
