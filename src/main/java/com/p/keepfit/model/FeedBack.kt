/*
 * Holds feedback to send: the user's id and the written text.
 */
package com.p.keepfit.model

class FeedBack(var userId: String, var content: String)
