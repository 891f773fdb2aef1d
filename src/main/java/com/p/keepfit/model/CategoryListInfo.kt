/*
 * Parses the item-list answer: a code, plus page.list with each item's title, summary, content,
 * time and like and read counts.
 */
package com.p.keepfit.model

import java.io.Serializable

/**
 * Answer of goodslist/list.
 */
class CategoryListInfo {
    var code = 0
    var page = PageBean()

    class PageBean {
        // Starts empty, so an answer without a list field gives no items.
        var list: List<ListBean> = ArrayList()

        class ListBean : Serializable {
            var id = 0
            var title: String? = null
            var titleContent: String? = null
            var content: String? = null
            var createTime: String? = null
            var likeNum = 0
            var readNum = 0
        }
    }
}
