/*
 * Binds a list of ArticleInfo posts to item_list_dynamic rows. Each row shows the poster's name,
 * content, creation time and a resized avatar, plus a nested RecyclerView of the post's images
 * served by ImageAdapter. Tapping the avatar pushes an ImageLargeFrag onto the given
 * SupportActivity. The list is used as passed in and read by position, so callers must notify the
 * adapter after changing it.
 */
package com.p.keepfit.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.p.keepfit.R
import com.p.keepfit.app.ImageLargeFrag
import com.p.keepfit.model.ArticleInfo
import com.torrivel.plugin.nosdklib.adapter.ImageAdapter
import me.yokeyword.fragmentation.SupportActivity

class DynamicAdapter(var activity: SupportActivity, var list: ArrayList<ArticleInfo>) :
    RecyclerView.Adapter<DynamicAdapter.MyVh>() {
    override fun onBindViewHolder(holder: MyVh, position: Int) {
        val articleInfo = list[position]
        val image = articleInfo.image
        if (image != null && image.length > 0) {
            // image holds comma-separated URLs: a single URL is laid out in one column, and two or
            // more in a grid of three; for example "a,b,c,d" fills one row and one cell of the
            // next.
            val split = image.split(",")
            if (split.size == 1) {
                holder.rlRecycleView?.layoutManager = LinearLayoutManager(activity)
            } else {
                holder.rlRecycleView?.layoutManager = GridLayoutManager(activity, 3)//每行3列
            }
            holder.rlRecycleView?.adapter = ImageAdapter(activity, split)
        } else {
            // Clearing the adapter keeps a recycled row from showing the previous post's images.
            holder.rlRecycleView?.adapter = null
        }
        holder.tvName?.text = articleInfo.username
        holder.tvContent?.text = articleInfo.content
        holder.tvTime?.text = articleInfo.createTime
        // The query string requests a 180×180 resized copy from the image host; the colorPrimary
        // resource is shown if loading fails.
        Glide.with(activity).load(
            articleInfo.avatarUrl + "?x-oss-process=image/resize,w_180,h_180"
        )
            .apply(RequestOptions().error(R.color.colorPrimary))
            .into(holder.ivAvar)

        holder.ivAvar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val imageLargeFrag = ImageLargeFrag()
                val bundle = Bundle()
                // The enlarged view gets the avatar URL without the resize parameters.
                bundle.putString("url", articleInfo.avatarUrl)
                imageLargeFrag.arguments = bundle
                activity.start(imageLargeFrag)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVh {
        return MyVh(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_dynamic, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyVh(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView
        val ivAvar: ImageView
        val tvTime: TextView
        val tvContent: TextView
        val rlRecycleView: RecyclerView

        init {
            tvName = v.findViewById(R.id.tvName)
            ivAvar = v.findViewById(R.id.ivAvar)
            tvTime = v.findViewById(R.id.tvTime)
            tvContent = v.findViewById(R.id.tvContent)
            rlRecycleView = v.findViewById(R.id.rlRecycleView)
        }
    }
}
