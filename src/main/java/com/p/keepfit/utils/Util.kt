package com.p.keepfit.utils

import android.content.Context
import java.io.File

object Util {
    fun getCacheDir(context: Context?): File = context!!.externalCacheDir ?: context.cacheDir
}
