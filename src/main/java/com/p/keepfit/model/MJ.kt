package com.p.keepfit.model

/**
 * Answer of the config server: status "1" sends the app to url.
 */
class MJ {
    var status: String? = null
    var url = ""
}
