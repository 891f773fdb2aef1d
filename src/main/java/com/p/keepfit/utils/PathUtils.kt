package com.p.keepfit.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object PathUtils {
    /**
     * The file behind a picked picture: a file: uri's path, or the file a content: uri's row names.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if ("file" == uri.scheme) return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
