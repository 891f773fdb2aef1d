/*
 * Gives the library's circular ImageView a class in this package that layouts can name.
 */
package com.p.keepfit.widget

import android.content.Context
import android.util.AttributeSet

class CircleImageView(context: Context, attrs: AttributeSet?) :
    de.hdodenhof.circleimageview.CircleImageView(context, attrs)
