package com.syrovio.guanggao.base.request

/** One request for ApiClient: the form fields (or query parameters) and the address. */
class OkObject(val params: HashMap<String, String>, val url: String)
