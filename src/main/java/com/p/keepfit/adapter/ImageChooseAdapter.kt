/*
 * Shows picked image paths as a grid of square thumbnails followed by one add tile, with at most
 * nine cells in total. The host supplies the list and a listener. setList appends a path and
 * rebinds, and the delete icon on a thumbnail removes its entry. Tapping the add tile calls
 * onItemClick with the tile's position and an empty string; tapping a thumbnail pushes
 * ImageLargeFrag with that path onto the activity.
 */
package com.p.keepfit.adapter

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
import me.yokeyword.fragmentation.SupportActivity

class ImageChooseAdapter(
    var activity: SupportActivity,
    var list: ArrayList<String>,
    var listener: onItemClickListener
) :
    RecyclerView.Adapter<ImageChooseAdapter.MyVh>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVh {
        return MyVh(
            LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyVh, position: Int) {
        val layoutParams = holder.ivImage.layoutParams as RelativeLayout.LayoutParams
        var margin = DisplayUtil.dp2px(6f)
        layoutParams.setMargins(margin, margin, margin, margin)

        // Three cells share the screen width after six 6dp margins (two per cell) and a further
        // 20dp; if dp2px gives 18 and 60 on a 1080px screen, each side is (1080 - 108 - 60) / 3 =
        // 304px.
        var width =
            (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(6f) * 6 - DisplayUtil.dp2px(20f)) / 3

        layoutParams.width = width
        layoutParams.height = width

        // Positions below list.size are thumbnails with a delete icon; the position just past the
        // end is the add tile, which hides the delete icon and shows icon_add.
        if (position < list.size) {
            holder.ivDel.visibility = View.VISIBLE
            val options = RequestOptions()
                .override(300, 300)
                .circleCrop()
                .override(width, width)
                .placeholder(R.drawable.shape_round_2_999999)
                .error(R.drawable.shape_round_2_999999)
                .transforms(CenterCrop(), RoundedCorners(20))
            // The image is center-cropped with 20px rounded corners, and the grey rounded shape
            // shows while it loads or if it fails.
            Glide.with(holder.ivImage.context)
                .load(list[position]).apply(options)
                .into(holder.ivImage)
        } else {
            holder.ivDel.visibility = View.GONE
            holder.ivImage.setImageResource(R.mipmap.icon_add)
        }

        holder.ivImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap on the add tile goes to the listener; any other cell opens the enlarged
                // view.
                if (listener != null && position >= list.size) {
                    listener.onItemClick(position, "")
                } else {
                    val imageLargeFrag = ImageLargeFrag()
                    val bundle = Bundle()
                    bundle.putString("url", list[position])
                    imageLargeFrag.arguments = bundle
                    activity.start(imageLargeFrag)
                }
            }
        })
        holder.ivDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                list.removeAt(position)
                notifyDataSetChanged()
            }
        })
    }

    override fun getItemCount(): Int {
        // One extra cell is added for the add tile, capped at nine: 3 paths give 4 cells, while 9
        // paths give nine thumbnails and no add tile.
        return if (list.size + 1 < 9) list.size + 1 else 9
    }

    fun setList(image: String) {
        list.add(image)
        notifyDataSetChanged()
    }

    inner class MyVh(v: View) : RecyclerView.ViewHolder(v) {
        val ivImage: ImageView
        val ivDel: ImageView
        val relativeRoot: RelativeLayout

        init {
            ivImage = v.findViewById(R.id.ivImage)
            ivDel = v.findViewById(R.id.ivDel)
            relativeRoot = v.findViewById(R.id.relativeRoot)
        }
    }

    interface onItemClickListener {
        fun onItemClick(type: Int, url: String)
    }
}
