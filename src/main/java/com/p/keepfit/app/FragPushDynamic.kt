/*
 * Lets the user write a post with text and images, uploading each picked image before publishing.
 * Tapping an adapter item checks the storage permission and opens the system gallery. The picked
 * file is sent as a multipart upload, and the returned URL is passed to the adapter's setList. The
 * publish button joins the adapter's list into a comma-separated string and posts it as JSON with
 * the text and user id. Both network paths share the dialog field: each replaces it with a new
 * loading dialog and dismisses it when its callback fires.
 */
package com.p.keepfit.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.p.keepfit.R
import com.p.keepfit.adapter.ImageChooseAdapter
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.ArticleFrom
import com.p.keepfit.model.ImageUpload
import com.p.keepfit.model.RspBase
import com.p.keepfit.net.Api
import com.p.keepfit.utils.PathUtils
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class FragPushDynamic : BaseFragment() {

    /**
     * Holds the image URLs for the post; created in initData and read when publishing.
     */
    var imageChooseAdapter: ImageChooseAdapter? = null
    /**
     * Overwritten by each pushData or upload call; callbacks dismiss whatever dialog the field
     * holds when they run.
     */
    var dialog: ZLoadingDialog? = null

    override fun getLayout() = R.layout.frag_push_dynamic

    override fun getTitle() = "发布"

    override fun initData() {
        // Every item click, whatever its type or url, leads either to a permission request or to
        // the gallery.
        imageChooseAdapter = ImageChooseAdapter(_mActivity, ArrayList<String>(), object : ImageChooseAdapter.onItemClickListener {
            override fun onItemClick(type: Int, url: String) {
                if (!checkPermissions(NEEDED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(_mActivity, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS)
                } else {
                    goPhotoAlbum()
                }
            }
        })
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rlRecycleView)
        recyclerView.adapter = imageChooseAdapter
        view!!.findViewById<Button>(R.id.btnComple).setOnClickListener {
            val trim = view!!.findViewById<EditText>(R.id.tvContent).text.toString().trim()
            // Both checks must pass to publish; any other case falls through to the toast below.
            if (!TextUtils.isEmpty(trim)) {
                if (imageChooseAdapter?.list?.size != 0) {
                    // For ["a.jpg", "b.jpg"] the loop builds "a.jpg,b.jpg," and substring drops
                    // the final comma, giving "a.jpg,b.jpg".
                    var result = ""
                    imageChooseAdapter?.list?.forEach {
                        result += "$it,"
                    }
                    val substring = result.substring(0, result.length - 1)
                    val articleFrom = ArticleFrom(getUserInfo()?.userId, trim, substring)
                    pushData(articleFrom)
                    return@setOnClickListener
                }
            }

            Toast.makeText(_mActivity, "内容和图片不能为空", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows a non-cancelable loading dialog, then posts the article as JSON to the article save
     * endpoint.
     */
    fun pushData(articleFrom: ArticleFrom) {
        dialog = ZLoadingDialog(_mActivity)
        dialog?.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                ?.setCancelable(false)//设置是否可以通过点击Back键取消
                //设置是否可以通过点击对话框外面区域取消
                ?.setCanceledOnTouchOutside(false)?.setLoadingColor(this.resources.getColor(R.color.colorAccent))//颜色
                ?.setHintText("发布中...")
                ?.show()
        OkHttpUtils.postString()
                .url(Api.BASE_API + Api.ARTICLE_SAVE)
                .content(Gson().toJson(articleFrom))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(object : StringCallback() {

                    override fun onResponse(response: String?, id: Int) {
                        // The server's msg is shown as is; the fragment then sets RESULT_OK and
                        // pops whatever that message says.
                        val rspBase = Util.fromJson(response, RspBase::class.java)
                        Toast.makeText(_mActivity, rspBase?.msg, Toast.LENGTH_LONG).show()
                        dialog?.dismiss()
                        setFragmentResult(Activity.RESULT_OK, null)
                        pop()
                    }

                    // On failure the dialog closes and the fragment stays open, so the text and
                    // images remain for another try.
                    override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                        dialog?.dismiss()
                        Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
                    }

                })
    }

    private val ACTION_REQUEST_PERMISSIONS = 1
    private val NEEDED_PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE)


    /**
     * Request code 2 must match the check in onActivityResult.
     */
    private fun goPhotoAlbum() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, 2)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 2 with RESULT_OK are handled; cancelled picks are ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // PathUtils turns the content Uri into a file path so the image can be read as a
                // File.
                val path = PathUtils.getPath(_mActivity, data.data)
                upload(File(path))
            }
        }
    }

    /**
     * Returns true for a null or empty array; otherwise true only if every permission is granted.
     */
    private fun checkPermissions(neededPermissions: Array<String>?): Boolean {
        if (neededPermissions == null || neededPermissions.isEmpty()) {
            return true
        }
        var allGranted = true
        for (neededPermission in neededPermissions) {
            allGranted = allGranted and (ContextCompat.checkSelfPermission(_mActivity!!,
                    neededPermission) == PackageManager.PERMISSION_GRANTED)
        }
        return allGranted
    }


    /**
     * Sends the file as a multipart form part named "file" with an octet-stream body to the upload
     * URL.
     */
    fun upload(file: File) {
        dialog = ZLoadingDialog(_mActivity)
        dialog?.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                ?.setCancelable(false)//设置是否可以通过点击Back键取消
                //设置是否可以通过点击对话框外面区域取消
                ?.setCanceledOnTouchOutside(false)?.setLoadingColor(this.resources.getColor(R.color.colorAccent))//颜色
                ?.setHintText("上传图片中...")
                ?.show()
        //创建MediaType
        val MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream")
        //创建一个RequestBody
        val fileBody = RequestBody.create(MEDIA_TYPE_STREAM, file)

        val requestBody = MultipartBody.Builder().addFormDataPart("file", file.name, fileBody)
                .build()
        val request = Request.Builder().url(Api.FILE_UPLOAD)
                .post(requestBody).build()
        // okhttp3 runs enqueue callbacks off the main thread, so both handlers switch to the UI
        // thread before touching the dialog, toast or adapter.
        OkHttpUtils.getInstance().okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call, e: IOException) {

                Log.e("onResponse" + "onFailure", e.message)
                _mActivity.runOnUiThread({
                    Toast.makeText(_mActivity, e.message, Toast.LENGTH_SHORT).show()
                    dialog?.dismiss()
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val string = response.body()?.string()
                Log.e("onResponse", string)
                val imageUpload = Util.fromJson(string, ImageUpload::class.java)
                _mActivity.runOnUiThread {
                    dialog?.dismiss()
                    // If the reply has no url, the dialog closes but the adapter is left
                    // unchanged.
                    if (null != imageUpload?.url) {
                        imageChooseAdapter?.setList(imageUpload?.url!!)
                    }
                }
            }
        })
    }
}
