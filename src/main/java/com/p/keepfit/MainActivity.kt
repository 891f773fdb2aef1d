/*
 * Decides which root screen to show by fetching a JSON config at startup, and separately asks for
 * external storage read and write permission if it is not already held. onCreate sends the
 * permission request and the GET of Api.CONFIG without either waiting on the other. The response
 * is parsed into MJ and picks one of three fragments for the holder container: FragSplash when the
 * request fails, parsing yields null or status is not "1"; FragVersionUpdate when the url ends in
 * .apk; and FragWeb otherwise. Each branch first checks findFragment, so a fragment of that class
 * that is already present is not loaded again.
 */
package com.p.keepfit

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.p.keepfit.app.FragSplash
import com.p.keepfit.app.FragVersionUpdate
import com.p.keepfit.app.FragWeb
import com.p.keepfit.model.MJ
import com.p.keepfit.net.Api
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import me.yokeyword.fragmentation.SupportActivity
import okhttp3.Call

class MainActivity : SupportActivity() {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out this request's result.
     */
    private val ACTION_REQUEST_PERMISSIONS = 0x001
    private val NEEDED_PERMISSIONS = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The prompt appears only when at least one of the two permissions is missing; the config
        // request below is sent whatever the outcome.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(
                this,
                NEEDED_PERMISSIONS,
                ACTION_REQUEST_PERMISSIONS
            )
        }
        OkHttpUtils.get().url(Api.CONFIG)
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    val mj = Util.fromJson(response, MJ::class.java)
                    // A null parse result or any status other than the string "1" (for example
                    // "0") falls back to the splash screen.
                    if (mj == null || !("1" == mj?.status)) {
                        if (findFragment(FragSplash::class.java) == null) {
                            loadRootFragment(R.id.holder, FragSplash())
                        }
                        return
                    }
                    // The url decides the screen: one ending in ".apk" goes to FragVersionUpdate,
                    // and anything else goes to FragWeb, both receiving it under the "url"
                    // argument key.
                    if (mj!!.url.endsWith(".apk")) {
                        if (findFragment(FragVersionUpdate::class.java) == null) {
                            val fragVersionUpdate = FragVersionUpdate()
                            val bundle = Bundle()
                            bundle.putString("url", mj.url)
                            fragVersionUpdate.arguments = bundle
                            loadRootFragment(R.id.holder, fragVersionUpdate)
                        }
                    } else {
                        val fragWeb = FragWeb()
                        val bundle = Bundle()
                        bundle.putString("url", mj.url)
                        fragWeb.arguments = bundle
                        if (findFragment(FragWeb::class.java) == null)
                            loadRootFragment(R.id.holder, fragWeb)
                    }
                }

                // Network or HTTP failures lead to the same splash fallback as a bad status.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    if (findFragment(FragSplash::class.java) == null) {
                        loadRootFragment(R.id.holder, FragSplash())
                    }
                }
            })
    }


    private fun checkPermissions(neededPermissions: Array<String>?): Boolean {
        if (neededPermissions == null || neededPermissions.size == 0) {
            return true
        }
        // Each check is ANDed in, so a single denied permission makes the result false; a null or
        // empty array counts as all granted.
        var allGranted = true
        for (neededPermission in neededPermissions) {
            allGranted = allGranted and (ContextCompat.checkSelfPermission(
                this,
                neededPermission
            ) == PackageManager.PERMISSION_GRANTED)
        }
        return allGranted
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are left to the superclass call above.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            var isAllGranted = true

            // 判断是否所有的权限都已经授予了
            for (grantResult in grantResults) {
                // An empty grantResults array leaves isAllGranted true, so no toast is shown.
                isAllGranted = isAllGranted and (grantResult == PackageManager.PERMISSION_GRANTED)
            }

            if (!isAllGranted) {
                Toast.makeText(this, "请打开读写权限", Toast.LENGTH_SHORT).show()
            }

        }
    }
}
