/*
 * Converts dp to pixels and reads the screen width, both from the system display metrics.
 */
package com.p.keepfit.utils

import android.content.res.Resources

object DisplayUtil {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5, and 5.0
     * becomes 5.
     */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
