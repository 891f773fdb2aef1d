/*
 * Holds one article as a feed answer lists it: author name and avatar, text, time and pictures.
 */
package com.p.keepfit.model

class ArticleInfo {
    var username: String? = null
    var content: String? = null
    var createTime: String? = null
    var avatarUrl: String? = null
    // comma-separated picture urls
    var image: String? = null
}
