package com.p.keepfit.model

/**
 * Answer of goodslist/info, /praise and /look: the item's counts.
 */
class RespKeepLook {
    var code = 0
    var data = Data()

    class Data {
        var likeNum = 0
        var readNum = 0
    }
}
