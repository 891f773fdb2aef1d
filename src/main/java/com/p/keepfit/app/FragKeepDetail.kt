/*
 * Shows one list entry passed in the arguments under "info" and keeps its like and read counters
 * in sync with the server. The entry's own values fill the screen at once, then getKeepInfo asks
 * the server for fresh counts. Tapping the like counter sends a praise request for the logged-in
 * user. Scrolling to the bottom sends a read report, guarded by isLook. Every response callback
 * leaves early once the view is gone, parses into RespKeepLook, and updates a counter only on
 * CODE_SUCCESS; network errors show a toast.
 */
package com.p.keepfit.app

import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.CategoryListInfo
import com.p.keepfit.model.RespKeepLook
import com.p.keepfit.model.RspBase
import com.p.keepfit.net.Api
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Call

class FragKeepDetail : BaseFragment() {
    /**
     * Becomes true in setLook before the read request goes out, and goes back to false only in
     * that request's onError. A success or a non-success code leaves it true, so later scrolls to
     * the bottom send no further reports.
     */
    var isLook = false;
    override fun initData() {
        // The arguments must hold a ListBean under "info". The cast is to a non-null type, so a
        // missing entry throws here instead of yielding null.
        val info = arguments?.getSerializable("info") as CategoryListInfo.PageBean.ListBean
        // The counts from the passed entry appear right away, so the screen is not empty while
        // getKeepInfo is still waiting for the server.
        requireView().findViewById<TextView>(R.id.tvPraise).text = "点赞(${info.likeNum})"
        requireView().findViewById<TextView>(R.id.tvLook).text = "阅读(${info.readNum})"
        requireView().findViewById<TextView>(R.id.tvContent).text = info.content
        requireView().findViewById<Toolbar>(R.id.toolbar).title = info.title

        getKeepInfo(info.id.toString())
        requireView().findViewById<TextView>(R.id.tvPraise).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // If there is no stored user or it has no userId, the tap does nothing and no
                // request is sent.
                getUserInfo()?.run {
                    userId?.run {
                        setPraise(info.id.toString(),this)
                    }
                }
            }
        })

        // Report the article as read once the content is scrolled to the bottom
        requireView().findViewById<NestedScrollView>(R.id.nestedScroll)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    var maxY:Int? = null
                    val child = v?.getChildAt(0)
                    if (v != null && child != null) {
                        // The furthest scroll offset is content height minus viewport height. For
                        // example, a 2400 px child in a 1600 px scroll view gives maxY 800. If the
                        // content is shorter than the viewport, maxY is negative and scrollY never
                        // matches it.
                        maxY = child.measuredHeight - v.measuredHeight
                    }
                    // The test needs scrollY to equal maxY exactly, so a report fires only when
                    // the view rests precisely at the bottom offset.
                    if (maxY != null && scrollY == maxY && !isLook) {
                        setLook(info.id)
                    }
                }
            })
    }

    override fun getLayout(): Int {
        return R.layout.frag_keep_detail_layout
    }

    override fun getTitle(): String {
        return ""
    }

    fun getKeepInfo(id: String) {
        OkHttpUtils.get()
            .url(Api.BASE_API + Api.GOODSLIST_INFO)
            .addParams("id", id)
            .build()
            .execute(object : com.zhy.http.okhttp.callback.StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // The reply can arrive after the fragment's view is destroyed, and requireView
                    // would then throw, so the update is skipped.
                    if (view == null) return
                    Log.e("response", response!!)
                    var resp = Util.fromJson(response, RespKeepLook::class.java)
                    if (resp != null && resp.code == RspBase.CODE_SUCCESS) {
                        requireView().findViewById<TextView>(R.id.tvPraise).text = "点赞(${resp.data.likeNum})"
                        requireView().findViewById<TextView>(R.id.tvLook).text = "阅读(${resp.data.readNum})"
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
                }
            })
    }

    fun setPraise(id:String,userId:String){
        OkHttpUtils.get()
            .url(Api.BASE_API + Api.GOODSLIST_PRAISE)
            .addParams("id", id)
            .addParams("userId", userId)
            .build()
            .execute(object : com.zhy.http.okhttp.callback.StringCallback() {
                // Only the like counter is refreshed from the praise reply, even though the same
                // response type also carries readNum.
                override fun onResponse(response: String?, id: Int) {
                    if (view == null) return
                    Log.e("response", response!!)
                    var resp = Util.fromJson(response, RespKeepLook::class.java)
                    if (resp != null && resp.code == RspBase.CODE_SUCCESS) {
                        requireView().findViewById<TextView>(R.id.tvPraise).text = "点赞(${resp.data.likeNum})"

                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
                }

            })
    }

    fun setLook(id:Int){
        // The flag is set before the request starts, so scroll events that arrive while it is in
        // flight do not send duplicates.
        isLook = true;
        OkHttpUtils.get()
            .url(Api.BASE_API + Api.GOODSLIST_LOOK)
            .addParams("id", id.toString())
            .build()
            .execute(object : com.zhy.http.okhttp.callback.StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    if (view == null) return
                    Log.e("response", response!!)
                    var resp = Util.fromJson(response, RespKeepLook::class.java)
                    if (resp != null && resp.code == RspBase.CODE_SUCCESS) {
                        requireView().findViewById<TextView>(R.id.tvLook).text = "阅读(${resp.data.readNum})"
                    }
                }
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // Clearing the flag lets the next scroll to the bottom try the read report
                    // again.
                    isLook = false;
                    Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
                }
            })
    }
}
