// Stand-in for PhotoView (com.bm.library), which no registry here serves: hands on to the served
// zoomable ImageView of com.jsibbold:zoomage.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;

import com.jsibbold.zoomage.ZoomageView;

public class PhotoView extends ZoomageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        setZoomable(true);
    }
}
