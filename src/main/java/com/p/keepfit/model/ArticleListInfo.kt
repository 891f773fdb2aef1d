/*
 * Wraps the articles that a feed answer carries; list may be null.
 */
package com.p.keepfit.model

class ArticleListInfo {
    var list: ArrayList<ArticleInfo>? = null
}
