/*
 * Shows one image, taken from the "url" fragment argument, in a zoomable PhotoView. initData turns
 * on zooming and has Glide load the image fit-centered into a custom target. When the drawable
 * arrives, the target puts it into the PhotoView and hides the progress bar. ThirdTabFragment
 * opens this screen with the avatar address under that key.
 */
package com.p.keepfit.app

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar

import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment

class ImageLargeFrag : BaseFragment() {


    override fun getTitle(): String {
        return "预览大图"
    }

    override fun getLayout(): Int {
        return R.layout.frag_image_large_layout
    }

    override fun initData() {//预览大图
        view!!.findViewById<PhotoView>(R.id.ivImage).enable()
        val url = arguments?.getString("url")
        // A SimpleTarget is used rather than passing the PhotoView directly, so the image and the
        // progress bar can be updated in the same callback.
        Glide.with(this).load(url).apply(RequestOptions().fitCenter()).into(object : SimpleTarget<Drawable>() {

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view!!.findViewById<PhotoView>(R.id.ivImage).setImageDrawable(resource)
                // This runs only when the load succeeds, so the progress bar stays visible until
                // an image is ready.
                view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }
}
