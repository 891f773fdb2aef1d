/*
 * Builds the "我的" profile tab. Each time the tab becomes visible, onSupportVisible reruns
 * initData. initData does three things: if a stored token and userId exist it asks getInfo to
 * refresh the user record, it fills the name, ID and avatar from stored user info, and it wires
 * click handlers for avatar preview, about, feedback, version check and logout. getInfo saves the
 * server's user back to SharedPreferences under USER_INFO. If the server returns a non-success
 * code, getInfo follows the same path as logout: it resets the main tab, clears preferences and
 * opens FragLogin.
 */
package com.p.keepfit.app

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.base.MainFragment
import com.p.keepfit.model.RspBase
import com.p.keepfit.model.UserInfo
import com.p.keepfit.net.Api
import com.p.keepfit.utils.SharedPreferencesHelper
import com.p.keepfit.utils.Util
import com.p.keepfit.widget.CircleImageView
import com.p.keepfit.widget.DelDialog
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

class ThirdTabFragment : BaseFragment() {
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Running initData on every visit updates the shown profile after login.
        // setOnClickListener replaces the earlier listener each time, so the handlers do not pile
        // up.
        initData()
    }

    override fun getTitle(): String {
        return "我的"
    }

    override fun getLayout(): Int {
        return R.layout.frag_third_tab_layout
    }

    override fun initData() {//我的
        // Both values must be non-empty before the request is made. The !! calls depend on
        // getUserInfo returning the same non-null values again.
        if (!TextUtils.isEmpty(getUserInfo()?.token) && !TextUtils.isEmpty(getUserInfo()?.userId)) {
            getInfo(
                getUserInfo()?.token!!,
                getUserInfo()?.userId!!
            )//获取用户信息，登录状态下才获取
        }
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(null)//不要返回键
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(null)

        // The views are filled from stored data right away. getInfo is asynchronous and does not
        // touch the views, so its saved result appears only on a later initData run.
        val profile: UserInfo? = getUserInfo()

        view!!.findViewById<TextView>(R.id.tvName).text = profile?.username
        // Example: a userId of "25" is shown as "ID: 00010025".
        view!!.findViewById<TextView>(R.id.tvID).text = "ID: 000100${profile?.userId}"
        Glide.with(this).asBitmap().load(profile?.avatarUrl).into(view!!.findViewById<CircleImageView>(R.id.ivAvar))
        view!!.findViewById<CircleImageView>(R.id.ivAvar)?.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var d = ImageLargeFrag();
                    val bundle = Bundle()
                    // The avatar address is passed under the "url" key, which ImageLargeFrag reads
                    // back.
                    bundle.putString("url", profile?.avatarUrl)
                    d.arguments = bundle
                    _mActivity.start(d)
                }
            })
        }//预览大图

        view!!.findViewById<TextView>(R.id.tvAboutWe).run {//关于我们
            setOnClickListener(object : View.OnClickListener {//设置点击事件
                override fun onClick(v: View?) {
                    _mActivity.start(FragAboutMe())
                }
            })
        }
        view!!.findViewById<TextView>(R.id.tvSuggest).run {//意见反馈
            setOnClickListener(object : View.OnClickListener {//设置点击事件
                override fun onClick(v: View?) {
                    _mActivity.start(FragSuggest())
                }
            })
        }
        view!!.findViewById<TextView>(R.id.tvVersionUpdate).run {//版本更新
            setOnClickListener(object : View.OnClickListener {//设置点击事件
                override fun onClick(v: View?) {
                    // Any successful response, whatever its body, shows "已是最新版本". Only a request
                    // failure shows the network error toast.
                    OkHttpUtils.get()
                        .url(Api.BASE_API + Api.VERSION_UPDATE)
                        .build()
                        .execute(object : StringCallback() {
                            override fun onError(call: Call, e: Exception, id: Int) {
                                Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show()
                            }

                            override fun onResponse(response: String, id: Int) {
                                Toast.makeText(_mActivity, "已是最新版本", Toast.LENGTH_LONG).show()
                            }
                        })
                }
            })
        }
        view!!.findViewById<LinearLayout>(R.id.llLoginOut).run {//退出登录
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Logging out happens only after the user confirms in the dialog.
                    var dialog = DelDialog.getNewInstent("确定退出吗?", object : DelDialog.onOkClickListener {
                        override fun onOk() {
                            // Steps run in this order: MainFragment's tab selection is reset, all
                            // preferences including the stored user are cleared, and then the
                            // login screen is started.
                            _mActivity.findFragment(MainFragment::class.java).setSelectedItemId()
                            SharedPreferencesHelper.clearAll(_mActivity)
                            _mActivity.start(FragLogin())
                        }
                    })
                    DelDialog.show(dialog, _mActivity.supportFragmentManager)
                }
            })
        }
    }


    fun getInfo(token: String, userId: String) {//获取用户信息
        OkHttpUtils.get()
            .url(Api.BASE_API + Api.API_USERINFO)
            .addParams("token", token)
            .addParams("userId", userId)
            .build()
            .execute(object : StringCallback() {
                // On a failed request the stored user info is left unchanged.
                override fun onError(call: Call, e: Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {
                    Log.e("response", "" + response)
                    // A response that fails to parse returns early without changing storage.
                    var rspBase = Util.fromJson(response, RspBase::class.java) ?: return
                    if (rspBase.code == RspBase.CODE_SUCCESS) {//返回码0成功
                        var user = rspBase.user
                        user?.let {
                            // The currently stored token is copied onto the returned user, so the
                            // saved record keeps a token and later initData runs keep calling
                            // getInfo.
                            it.token = getUserInfo()?.token
                        }
                        SharedPreferencesHelper.setString(_mActivity, SharedPreferencesHelper.USER_INFO, Gson().toJson(user))
                    } else {
                        _mActivity.findFragment(MainFragment::class.java).setSelectedItemId()
                        SharedPreferencesHelper.clearAll(_mActivity)
                        _mActivity.start(FragLogin())
                    }

                }
            })
    }
}
