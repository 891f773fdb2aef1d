/*
 * Parses the category answer: a code and the categories, each with an id and a title.
 */
package com.p.keepfit.model

/**
 * Answer of category/list.
 */
class CategoryTitle {
    var code = 0
    var page: List<PageBean>? = null

    class PageBean {
        var sortId = 0
        var sortTitle: String? = null
    }
}
