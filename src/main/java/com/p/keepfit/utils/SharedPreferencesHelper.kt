/*
 * Reads and writes strings in one private preferences file named by USER_DATA; commit writes
 * synchronously.
 */
package com.p.keepfit.utils

import android.app.Activity
import android.content.Context

object SharedPreferencesHelper {
    val USER_DATA = "user_data"
    val USER_INFO = "user_info"


    fun setString(context: Activity, key: String, value: String) {
        val sp = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
        sp.edit().putString(key, value).commit()
    }

    fun getString(context: Context, key: String): String {
        val sp = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
        // A missing key yields an empty string.
        return sp.getString(key, "")
    }

    fun clearAll(context: Context) {
        val sp = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
        // Removes every key in the file, USER_INFO included.
        sp.edit().clear().commit()
    }
}
