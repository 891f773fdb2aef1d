/*
 * Login screen that checks the phone and password fields, posts them as JSON, and on success saves
 * the returned session and leaves. The register and agreement labels open their own screens. While
 * a login request runs, a non-cancelable loading dialog blocks further taps, and both callbacks
 * dismiss it. On success, the UserInfo with its token and userId, but without the password, is
 * stored in shared preferences under USER_INFO and the fragment is popped. On failure, a toast
 * shows the server message or a network notice.
 */
package com.p.keepfit.app

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.google.gson.Gson
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.RspBase
import com.p.keepfit.model.UserInfo
import com.p.keepfit.net.Api
import com.p.keepfit.utils.SharedPreferencesHelper
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE
import okhttp3.Call
import okhttp3.MediaType

class FragLogin : BaseFragment() {
    /**
     * Kept in a field so the response callbacks can dismiss it. Each login call replaces it with a
     * new dialog.
     */
    var dialog: ZLoadingDialog? = null
    override fun initData() {
        requireView().findViewById<TextView>(R.id.tvRegister)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    _mActivity.start(FragUpLoadAvatar())
                }

            })
        requireView().findViewById<TextView>(R.id.tvAgree)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    _mActivity.start(FragAgree())
                }
            })

        requireView().findViewById<AppCompatButton>(R.id.btnLogin)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val mobile = requireView().findViewById<EditText>(R.id.edPhone).text.toString().trim();
                    val password = requireView().findViewById<EditText>(R.id.edPwd).text.toString().trim();
                    // Only length is checked. For example, a 10-character entry is rejected, while
                    // 11 or more characters pass without any digit check.
                    if (TextUtils.isEmpty(mobile) || mobile.length < 11) {
                        Toast.makeText(_mActivity, "请输入正确的手机号",Toast.LENGTH_LONG).show()
                        return;
                    }
                    // The password was trimmed above, so input made only of spaces counts as empty
                    // here.
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(_mActivity, "请输入密码",Toast.LENGTH_LONG).show()
                        return;
                    }

                    var userInfo = UserInfo()
                    userInfo.mobile = mobile
                    userInfo.password = password
                    login(userInfo)
                }

            })
    }

    override fun getLayout(): Int {
        return R.layout.frag_login_layout
    }

    override fun getTitle(): String {
        return "登录"
    }

    private fun login(userInfo: UserInfo) {
        // Cancel and outside-touch are disabled so the user cannot dismiss the dialog and submit
        // again while the request is pending.
        dialog = ZLoadingDialog(_mActivity)
        dialog!!.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setLoadingColor(resources.getColor(R.color.colorAccent))
            .setHintText("登录中...")
            .show()

        OkHttpUtils.postString()
            .url(Api.BASE_API + Api.LOGIN)
            .content(Gson().toJson(userInfo))
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(object : com.zhy.http.okhttp.callback.StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    dialog?.dismiss()
                    // The login reply is parsed as the base response, and the token and userId are
                    // read straight from it.
                    var resp = Util.fromJson(response, RspBase::class.java)
                    if (resp != null && resp.code == RspBase.CODE_SUCCESS) {
                        userInfo.token = resp.token
                        userInfo.userId = resp.userId
                        // The password is set to null before serializing, so the JSON saved to
                        // preferences carries no password.
                        userInfo.password = null
                        var info = Gson().toJson(userInfo);
                        SharedPreferencesHelper.setString(
                            _mActivity,
                            SharedPreferencesHelper.USER_INFO,
                            info
                        );
                        _mActivity.pop()
                        return;
                    }
                    // This is reached when parsing fails or the code is not success. It shows
                    // whatever msg the server sent, if any.
                    Toast.makeText(_mActivity,resp?.msg,Toast.LENGTH_LONG).show()
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // The dialog is dismissed before the toast so the error is not shown behind
                    // the blocking dialog.
                    dialog?.dismiss()
                    Toast.makeText(_mActivity, "网络异常",Toast.LENGTH_LONG).show()
                }
            })
    }
}
