/*
 * Lists CategoryListInfo.PageBean.ListBean entries as rows of title, titleContent and createTime,
 * and opens FragKeepDetail with the tapped entry. The adapter owns its list, and setList replaces
 * the whole contents and rebinds every row.
 */
package com.p.keepfit.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.p.keepfit.R
import com.p.keepfit.app.FragKeepDetail
import com.p.keepfit.model.CategoryListInfo
import me.yokeyword.fragmentation.SupportActivity

class KeepListAdapter(var activity: SupportActivity) :
    RecyclerView.Adapter<KeepListAdapter.MyVh>() {
    var list = arrayListOf<CategoryListInfo.PageBean.ListBean>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVh {
        return MyVh(
            LayoutInflater.from(parent.context).inflate(R.layout.item_keep_book_list, parent, false)
        )

    }

    override fun onBindViewHolder(holder: MyVh, position: Int) {
        var keepInfo = list[position]
        holder.tvContent?.text = keepInfo.titleContent
        holder.tvTitle?.text = keepInfo.title
        holder.tvTime?.text = keepInfo.createTime
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var frag = FragKeepDetail()
                var bundle = Bundle()
                // The entry is passed whole as a Serializable under the "info" argument key, which
                // requires ListBean to implement Serializable.
                bundle.putSerializable("info", keepInfo)
                frag.arguments = bundle
                activity.start(frag)
            }
        })
    }


    override fun getItemCount(): Int {
        return list.size
    }

    fun setList(mList: List<CategoryListInfo.PageBean.ListBean>) {
        // Clearing first drops earlier entries instead of appending to them.
        list.clear()
        this.list.addAll(mList)
        this.notifyDataSetChanged()
    }

    inner class MyVh(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView = v.findViewById(R.id.tvTitle)
        val tvTime: TextView = v.findViewById(R.id.tvTime)
        val tvContent: TextView = v.findViewById(R.id.tvContent)
    }
}
