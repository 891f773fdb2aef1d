/*
 * Sends user feedback. The button reads the trimmed text, rejects it when empty, and posts it as
 * JSON with the user's id to the feedback endpoint. On any response a success toast is shown and
 * the activity's pop is called; on error only a network toast appears.
 */
package com.p.keepfit.app

import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.gson.Gson
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.FeedBack
import com.p.keepfit.net.Api
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call
import okhttp3.MediaType

class FragSuggest : BaseFragment() {
    override fun getLayout() = R.layout.frag_suggeest_layout

    override fun getTitle() = "意见反馈"

    override fun initData() {
        view!!.findViewById<Button>(R.id.btnFinish).setOnClickListener({
            val trim = view!!.findViewById<EditText>(R.id.edContent).text.toString().trim()
            if (TextUtils.isEmpty(trim)) {
                Toast.makeText(_mActivity, "内容不能为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val userId = getUserInfo()?.userId
            // Without a user id nothing is sent and no message is shown.
            if (null != userId) {
                send(userId, trim)
            }
        })
    }

    fun send(userId: String, content: String) {
        Log.e("da",content)
        OkHttpUtils.postString()
                .url(Api.BASE_API + Api.API_FEEDBACK)
                .content(Gson().toJson(FeedBack(userId,content)))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(object : StringCallback() {

                    // The response body is only logged; the success toast shows whenever this
                    // callback runs.
                    override fun onResponse(response: String?, id: Int) {
                        Log.e("da",response)
                        Toast.makeText(_mActivity, "反馈成功", Toast.LENGTH_LONG).show()
                        // Calls pop on the activity rather than on this fragment.
                        _mActivity.pop()
                    }

                    override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                        Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
                    }

                })
    }
}
