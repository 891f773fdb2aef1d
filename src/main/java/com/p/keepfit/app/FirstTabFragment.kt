/*
 * Shows a list of articles fetched from the server in a pull-to-refresh list, with a button to
 * publish a new one. initData wires the adapter and listeners and makes the first load. getData is
 * the only load path, and swipe refresh and a successful return from the publish page both reuse
 * it. Each load turns on the spinner, then either fills the list or shows a message in its place,
 * then stops the spinner.
 */
package com.p.keepfit.app

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.p.keepfit.R
import com.p.keepfit.adapter.DynamicAdapter
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.ArticleInfo
import com.p.keepfit.model.ArticleListInfo
import com.p.keepfit.net.Api
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class FirstTabFragment : BaseFragment(){
    override fun getLayout(): Int = R.layout.frag_first_tab_layout

    override fun getTitle(): String = "圈子"
    /**
     * This list is handed to the adapter at setup. After a load whose reply has a non-null article
     * list, the adapter holds the reply's list instead, so this field no longer reflects what is
     * shown.
     */
    var list: ArrayList<ArticleInfo>?=null
    var dynamicAdapter :DynamicAdapter ?=null

    override fun initData() {
        // Clearing both the icon and its listener leaves this tab's toolbar with no navigation
        // button.
        requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(null)

        list = ArrayList()
        // The adapter must exist before the first load, because the response callback fills it.
        // `list!!` cannot fail here since list was assigned on the line above.
        dynamicAdapter = DynamicAdapter(_mActivity, list!!)
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = dynamicAdapter
        getData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            getData()
        }
        requireView().findViewById<FloatingActionButton>(R.id.floatAct).setOnClickListener {
           // A stored user whose id converts to 0 is sent to login. Missing info, a null id or any
           // other id opens the publish page, whose result returns to onFragmentResult under
           // request code 0.
           var info=getUserInfo()
            if (info!=null){
                val userId = info.userId
                if (userId != null) {
                    if (userId.toInt()==0){
                        _mActivity.start(FragLogin())
                    }else{
                        startForResult(FragPushDynamic(),0)
                    }
                }else{
                    startForResult(FragPushDynamic(),0)
                }
            }else{
                startForResult(FragPushDynamic(),0)
            }

        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Reloads only when the child page reported RESULT_OK. The request code is not checked, so
        // any page started for result can trigger a reload.
        if (Activity.RESULT_OK==resultCode){
            getData()
        }
    }

    fun getData(){
        // The spinner is set here as well as by the swipe gesture, so the initial load and the
        // reload after publishing also show it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing=true
        OkHttpUtils.get().url(Api.BASE_API + Api.ARTICLE_LIST).build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // The reply can arrive after the view is destroyed. requireView would then
                    // throw, so the callback returns early.
                    if (view == null) return
                    Log.e("response", response)
                    // A null, empty or malformed body gives null, and the no-data message.
                    val articleListInfo = Util.fromJson(response, ArticleListInfo::class.java)
                    if (articleListInfo != null) {
                        // The current list is cleared first. If the reply carries no list, the
                        // screen ends up empty, with the RecyclerView shown and the message
                        // hidden.
                        dynamicAdapter?.list?.clear()
                        if (articleListInfo.list != null) dynamicAdapter?.list = articleListInfo.list!!
                        // The list is reversed in place, so a reply ordered A, B, C is shown as C,
                        // B, A.
                        dynamicAdapter?.list?.reverse()

                        dynamicAdapter?.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tvEmpty).text="暂无数据"
                        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    if (view == null) return
                    Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show()
                    requireView().findViewById<TextView>(R.id.tvEmpty).text="网络异常"
                    requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
                }

                // This runs after either onResponse or onError, so the spinner stops whichever way
                // the request ends.
                override fun onAfter(id: Int) {
                    super.onAfter(id)
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing=false
                }
            })
    }



}
