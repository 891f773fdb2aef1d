/*
 * Lets a new user pick a gender and an avatar image, uploads the image, and passes both on to the
 * next sign-up step. Tapping the avatar asks for storage read permission if it is missing;
 * otherwise it opens the gallery picker. The picked image is shown at once, and upload() sends it
 * while a non-cancellable loading dialog stays up. On success the server URL goes into imageUrl.
 * The Next button goes on to FragUserName only when sex and imageUrl are both set.
 */
package com.p.keepfit.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.ImageUpload
import com.p.keepfit.model.UserInfo
import com.p.keepfit.net.Api
import com.p.keepfit.utils.PathUtils
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

import android.util.Log

class FragUpLoadAvatar : BaseFragment() {
    /**
     * Request code passed with the storage permission request.
     */
    private val ACTION_REQUEST_PERMISSIONS = 0x001
    private val NEEDED_PERMISSIONS =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    var dialog: ZLoadingDialog? = null

    /**
     * -1 means no gender chosen yet; the Next handler refuses to continue while it stays -1.
     */
    var sex = -1
    /**
     * Stays empty until an upload returns a URL, so an image that was picked but never uploaded
     * still blocks Next.
     */
    var imageUrl = ""

    override fun initData() {

        requireView().findViewById<ImageView>(R.id.ivImageHead).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!checkPermissions(NEEDED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(_mActivity, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS)
                } else {
                    goPhotoAlbum()
                }
            }
        })

        // The value is the checked button's position among the group's children, so reordering the
        // buttons in the layout changes the stored value.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            sex = group.indexOfChild(group.findViewById(checkedId))//0 男, 1 女
        }

        requireView().findViewById<TextView>(R.id.tvNex).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (sex == -1) {
                    Toast.makeText(_mActivity, "请选择性别", Toast.LENGTH_LONG).show()
                    return
                }
                if (imageUrl.isEmpty()) {
                    Toast.makeText(_mActivity, "请选择头像", Toast.LENGTH_LONG).show()
                    return
                }
                // The Serializable UserInfo goes under the key "userInfo", which
                // FragUserName.initData reads back with a cast.
                val userInfo = UserInfo()
                userInfo.setSex(sex)
                userInfo.setAvatarUrl(imageUrl)
                val bundle = Bundle()
                bundle.putSerializable("userInfo",userInfo)
                val fragment = FragUserName()
                fragment.arguments = bundle
                _mActivity.startWithPop(fragment)
            }
        })
    }

    private fun goPhotoAlbum() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        // Request code 2 is what onActivityResult matches to handle the picked image.
        startActivityForResult(intent, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // PathUtils turns the returned content URI into a file path, which File and the upload
            // need.
            val filePath = PathUtils.getPath(_mActivity, data.data)
            // The dialog cannot be dismissed by the user; only the upload callbacks close it.
            dialog = ZLoadingDialog(_mActivity)
            dialog!!.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLoadingColor(resources.getColor(R.color.colorAccent))//颜色
                .setHintText("头像上传中...")
                .show()

            val file = File(filePath)
            // Shows the local file right away; a successful upload reloads the view from the
            // server URL.
            Glide.with(_mActivity).load(file).into(requireView().findViewById<ImageView>(R.id.ivImageHead))
            upload(file)
        } else if (requestCode == 205 && resultCode == Activity.RESULT_OK) {
            _mActivity.pop()
        }

    }

    /**
     * A null or empty array counts as granted. Otherwise every permission is ANDed in, so one
     * denied entry makes the result false.
     */
    private fun checkPermissions(permissions: Array<out String>?): Boolean {
        if (permissions == null || permissions.isEmpty()) {
            return true
        }
        var allGranted = true
        for (permission in permissions) {
            allGranted = allGranted and (ContextCompat.checkSelfPermission(_mActivity, permission) == PackageManager.PERMISSION_GRANTED)
        }
        return allGranted
    }

    override fun getLayout(): Int {
        return R.layout.frag_upload_avatar
    }

    override fun getTitle(): String {
        return "完善资料"
    }

    /**
     * Posts the file as a multipart form field named "file" to Api.FILE_UPLOAD on the shared
     * OkHttp client. enqueue runs the callbacks off the main thread, so UI work is wrapped in
     * runOnUiThread.
     */
    fun upload(file: File) {

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)

        val multipartBody = MultipartBody.Builder()
            .addFormDataPart("file", file.name, body)
            .build()
        val request =
            Request.Builder().url(Api.FILE_UPLOAD).post(multipartBody).build()
        val mOkHttpClient = OkHttpUtils.getInstance().okHttpClient

        mOkHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val string = response.body()?.string()
                Log.e("onResponse", string)
                val upload = Util.fromJson(string, ImageUpload::class.java)
                // A body that won't parse or has no url is passed to onFailure, so the dialog is
                // closed and the failure toast shows.
                if (upload?.url == null) return onFailure(call, IOException("no url in: $string"))
                imageUrl = upload.url
                _mActivity.runOnUiThread {
                    dialog?.dismiss()
                    // The fragment's view may be gone by the time the upload finishes; in that
                    // case the image load is skipped.
                    if (view == null) return@runOnUiThread
                    Glide.with(_mActivity).load(upload.url)
                        .into(requireView().findViewById<ImageView>(R.id.ivImageHead))

                }

            }

            override fun onFailure(call: okhttp3.Call, e: IOException) {
                Log.e("onResponseonFailure", e.message)
                _mActivity.runOnUiThread {
                    dialog?.dismiss()
                    Toast.makeText(_mActivity, "头像上传失败", Toast.LENGTH_LONG).show()
                }

            }
        })
    }
}
