package com.syrovio.guanggao.base.utils

import com.google.gson.Gson
import java.lang.reflect.Type

/** JSON to models. Bad JSON throws; callers catch it. */
object GsonUtils {
    private val gson = Gson()

    fun <T> parseJSON(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /** [type] is a TypeToken's type, e.g. of ArrayList<ProvinceBean>. */
    fun <T> parseJSONArray(json: String?, type: Type): List<T> = gson.fromJson(json, type)
}
