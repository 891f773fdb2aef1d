// Stand-in for ZLoadingDialog (com.zyao89.view.zloading), which no registry here serves: the animation
// kinds; the stand-in draws every kind as the same plain spinner.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
