/*
 * Reply fields with defaults; code starts at zero, equal to CODE_SUCCESS.
 */
package com.p.keepfit.model

class RspBase {
    var code = 0
    var msg = ""
    var user: UserInfo? = null
    var token = ""
    var userId = ""

    companion object {
        const val CODE_SUCCESS = 0;
    }
}
