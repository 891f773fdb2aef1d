/*
 * Collects server URLs and endpoint paths; the two base URLs are getters, so the system property
 * is read on every access.
 */
package com.p.keepfit.net

object Api {
    // The system property keepfit.server (scheme, host and port) points both servers at another place.
    val BASE_API get() = (System.getProperty("keepfit.server") ?: "http://203.0.113.10:8081") + "/renren-api/"
    val CONFIG get() = (System.getProperty("keepfit.server") ?: "http://config-server.example:8081") + "/?appId=YOUR_APP_ID"
    const val REGISTER = "api/register"
    const val LOGIN = "api/login"
    const val API_USERINFO = "api/userInfo"
    const val API_FEEDBACK = "api/feedBack"
    const val LOGIN_OUT = "api/logout"

    /**
     * Paths carry no leading slash, so they join BASE_API directly, as FILE_UPLOAD does.
     */
    const val GOODSLIST_LIST = "goodslist/list"
    const val GOODSLIST_INFO = "goodslist/info"
    const val GOODSLIST_PRAISE = "goodslist/praise"
    const val GOODSLIST_LOOK = "goodslist/look"

    const val ARTICLE_LIST = "article/list"
    const val ARTICLE_SAVE = "article/save"
    const val ARTICLE_INFO_BY_ID = "article/info"

    const val CATEGORY_LIST = "category/list"

    const val VERSION_UPDATE = "api/getApp"
    val FILE_UPLOAD get() = BASE_API + "oss/upload"
}
