/*
 * Holds an article to post: the author's id, its text and its image value.
 */
package com.p.keepfit.model

class ArticleFrom(var userId: String?, var content: String, var image: String)
