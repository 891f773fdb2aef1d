/*
 * Shows the items under one parent id, fetched from the server into a pull-to-refresh list.
 * newBundle creates the fragment with that id stored in its arguments. initData reads the id back,
 * wires the adapter and swipe refresh, and makes the first load. Each load asks for page 1 with
 * limit 100, filtered by pid. It fills the adapter when the reply has the success code, shows a
 * message otherwise, then stops the spinner.
 */
package com.p.keepfit.app

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.p.keepfit.R
import com.p.keepfit.adapter.KeepListAdapter
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.CategoryListInfo
import com.p.keepfit.model.RspBase
import com.p.keepfit.net.Api
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class FragKeepBook : BaseFragment(){
    override fun getLayout(): Int =R.layout.frag_keep_book_layout

    override fun getTitle(): String =""

    override fun initData() {
        // The adapter must exist before getData runs, because the callbacks push results into it.
        keepListAdapter = KeepListAdapter(_mActivity!!)
        requireView().findViewById<RecyclerView>(R.id.rlRecycleView).adapter = keepListAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            // This requires arguments to be set the way newBundle sets them, because `arguments!!`
            // throws otherwise. A missing "id" key reads as 0.
            getData(arguments!!.getInt("id"))
        }
        getData(arguments!!.getInt("id"))
    }
    var keepListAdapter: KeepListAdapter?=null
    /**
     * The callback's own `id` parameter shadows this one, so the pid is read only while the
     * request is being built.
     */
    private  fun getData(id:Int){
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing=true
        OkHttpUtils.get().url(Api.BASE_API + Api.GOODSLIST_LIST).addParams("curPage","1")
            .addParams("limit","100")
            .addParams("pid",id.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // The reply can arrive after the view is destroyed, and requireView would then
                    // throw, so the callback returns early.
                    if (view == null) return
                    Log.e("response", response)
                    val mCateListInfo = Util.fromJson(response, CategoryListInfo::class.java)
                    // A parsed reply with a non-success code is treated like a failed parse: the
                    // list is hidden and the no-data message is shown. The adapter keeps whatever
                    // items it held before.
                    if (mCateListInfo != null &&mCateListInfo.code == RspBase.CODE_SUCCESS) {
                        requireView().findViewById<RecyclerView>(R.id.rlRecycleView).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                        // Passes the reply's page list to the adapter through setList.
                        keepListAdapter?.setList(mCateListInfo.page.list)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rlRecycleView).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvEmpty).text="暂无数据"
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // The same guard as in onResponse: a late error after the view is gone is
                    // ignored.
                    if (view == null) return
                    Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show()
                    requireView().findViewById<TextView>(R.id.tvEmpty).text="网络异常"
                    requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rlRecycleView).visibility = View.GONE
                }

                override fun onAfter(id: Int) {
                    // This runs after either onResponse or onError, so the spinner stops whichever
                    // way the request ends.
                    super.onAfter(id)
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing=false
                }
            })
    }
    companion object{

        /**
         * Builds the fragment with its parent id stored under the key "id", the key initData reads
         * back. For example, newBundle(5) makes loads request pid=5.
         */
        fun newBundle(id:Int): FragKeepBook {
            val args=Bundle()
            args.putInt("id",id)
            val fragmnet= FragKeepBook()
            fragmnet.arguments=args
            return fragmnet
        }
    }
}
