/*
 * Second sign-up step. It receives the UserInfo built by FragUpLoadAvatar, checks the nickname,
 * phone and password fields, and adds them to that object. It then posts it as JSON to the
 * register endpoint. A success code pops this fragment and asks the user to log in. Any other
 * reply, or a network error, shows a toast and leaves the form as it is.
 */
package com.p.keepfit.app

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.google.gson.Gson
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.RspBase
import com.p.keepfit.model.UserInfo
import com.p.keepfit.net.Api
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

import okhttp3.Call
import okhttp3.MediaType

class FragUserName : BaseFragment() {

    var dialog: ZLoadingDialog? = null

    override fun initData() {

        // The arguments must carry a UserInfo under "userInfo"; if it is missing, the !! or the
        // cast throws.
        val userInfo = arguments!!.getSerializable("userInfo") as UserInfo
        requireView().findViewById<AppCompatButton>(R.id.btnComple).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each field is trimmed before checking, so text that is only spaces counts as
                // empty.
                val edName = requireView().findViewById<EditText>(R.id.edName).text.toString().trim()
                val edTel = requireView().findViewById<EditText>(R.id.edTel).text.toString().trim()
                val edPwd = requireView().findViewById<EditText>(R.id.edPwd).text.toString().trim()
                val edPwdAgain = requireView().findViewById<EditText>(R.id.edPwdAgain).text.toString().trim()
                if (TextUtils.isEmpty(edName)) {
                    Toast.makeText(_mActivity, "请输入昵称", Toast.LENGTH_LONG).show()
                    return
                }
                // Only length is checked: any text of 11 or more characters passes, so "12345"
                // fails and "abcdefghijk" passes.
                if (TextUtils.isEmpty(edTel) || edTel.length < 11) {
                    Toast.makeText(_mActivity, "请输入正确手机号", Toast.LENGTH_LONG).show()
                    return
                }
                // The password must be 6 to 8 characters after trimming: 5 and 9 characters fail,
                // 6 and 8 pass.
                if (TextUtils.isEmpty(edPwd) || edPwd.length < 6 || edPwd.length > 8) {
                    Toast.makeText(_mActivity, "请输入正确密码", Toast.LENGTH_LONG).show()
                    return
                }
                if (TextUtils.isEmpty(edPwdAgain) || edPwdAgain.length < 6 || edPwdAgain.length > 8) {
                    Toast.makeText(_mActivity, "请输入正确密码", Toast.LENGTH_LONG).show()
                    return
                }
                // Only reached once both entries are in range, so this toast means they differ in
                // content.
                if (edPwd != edPwdAgain) {
                    Toast.makeText(_mActivity, "两次密码不一样", Toast.LENGTH_LONG).show()
                    return
                }
                // These setters change the same UserInfo instance taken from the arguments, which
                // still holds the sex and avatar URL.
                userInfo.setUsername(edName)
                userInfo.setMobile(edTel)
                userInfo.setPassword(edPwd)
                register(userInfo)

            }
        })
    }

    private fun register(userInfo: UserInfo) {
        dialog = ZLoadingDialog(_mActivity)
        dialog!!.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setLoadingColor(resources.getColor(R.color.colorAccent))//颜色
            .setHintText("注册中...")
            .show()
        // The whole UserInfo is sent as Gson JSON to Api.BASE_API + Api.REGISTER.
        OkHttpUtils
            .postString()
            .url(Api.BASE_API + Api.REGISTER)
            .content(Gson().toJson(userInfo))
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // Closing the dialog before branching means it goes away on every reply. A
                    // reply that won't parse and a non-success code show the same failure toast.
                    val rspBase = Util.fromJson(response, RspBase::class.java)
                    dialog?.dismiss()
                    if (rspBase != null) {
                        if (rspBase.code == RspBase.CODE_SUCCESS) {
                            Toast.makeText(_mActivity, "注册成功请登录", Toast.LENGTH_LONG).show()
                            _mActivity.pop()
                        } else {
                            Toast.makeText(_mActivity, "注册失败", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(_mActivity, "注册失败", Toast.LENGTH_LONG).show()
                    }
                }

                // Transport failures close the dialog and show a network error toast.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    dialog?.dismiss()
                    Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
                }

            })

    }

    override fun getLayout(): Int {
        return R.layout.frag_username_layout
    }

    override fun getTitle(): String {
        return "注册"
    }
}
