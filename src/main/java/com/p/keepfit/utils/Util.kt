package com.p.keepfit.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.File

object Util {
    fun getCacheDir(context: Context?): File = context!!.externalCacheDir ?: context.cacheDir

    /** A server's answer as type; null for a null, empty or non-JSON answer. */
    fun <T> fromJson(json: String?, type: Class<T>): T? = try { Gson().fromJson(json, type) } catch (e: JsonSyntaxException) { null }
}
