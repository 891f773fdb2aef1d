/*
 * Shows a list of image URLs as rounded thumbnails in a RecyclerView and opens a large-image
 * fragment when one is tapped. Each bind sizes the image view from the list length, then asks
 * Glide for a resized copy at exactly that pixel size. The list and activity are read at bind and
 * click time.
 */
package com.torrivel.plugin.nosdklib.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.p.keepfit.R
import com.p.keepfit.app.ImageLargeFrag
import com.p.keepfit.utils.DisplayUtil
import com.p.keepfit.utils.DisplayUtil.dp2px

import me.yokeyword.fragmentation.SupportActivity

class ImageAdapter(var activity: SupportActivity, var list: List<String>) :
    RecyclerView.Adapter<ImageAdapter.MyVh>() {
    override fun onBindViewHolder(holder: MyVh, position: Int) {
        var lp = holder.ivImage?.layoutParams as RelativeLayout.LayoutParams
        // A single image spans the screen width minus its two side margins at 200dp high;
        // otherwise three square tiles share a row.
        if (list.size == 1) {
            lp.setMargins(dp2px(6f), dp2px(6f), dp2px(6f), dp2px(6f))
            lp.width = DisplayUtil.getScreenWidth() - dp2px(6f) * 2
            lp.height = dp2px(200f)
        } else {
            lp.setMargins(dp2px(6f), dp2px(6f), dp2px(6f), dp2px(6f))
            // Six margins are removed because each of three tiles has 6dp on both sides; at 1080px
            // width and 18px per 6dp, (1080 - 108) / 3 = 324px squares.
            lp.width = (DisplayUtil.getScreenWidth() - dp2px(6f) * 6) / 3
            lp.height = lp.width
        }
        val options = RequestOptions().circleCrop()//圆形
            .override(lp.width, lp.height)
            .placeholder(R.drawable.shape_round_2_999999)
            .error(R.drawable.shape_round_2_999999)
            .transforms(CenterCrop(), RoundedCorners(20))
        Glide.with(holder.ivImage!!)
            .load(list[position] + "?x-oss-process=image/resize,w_" + lp.width + ",h_" + lp.height)
            .apply(options)
            .into(holder.ivImage!!)
        holder.ivImage!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var frag = ImageLargeFrag()
                var bundle = Bundle()
                // The fragment gets the plain URL without the resize query, so it loads the full
                // image.
                bundle.putString("url", list[position])
                frag.arguments = bundle
                activity.start(frag)
            }
        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVh {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
        return MyVh(item)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyVh(v: View) : RecyclerView.ViewHolder(v) {

        val ivImage = v.findViewById(com.dafa_190808_gugug.buhum.R.id.ivImage) as ImageView?

    }
}
