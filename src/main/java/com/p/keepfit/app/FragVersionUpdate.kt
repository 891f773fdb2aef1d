/*
 * Downloads a file from the "url" argument into the app cache dir and shows the percentage in a
 * text view and a seek bar. When the download completes, installApk checks that the file is an APK
 * with this app's package name and exactly its signer set. Only then does it start the package
 * installer and end this app's process. Any other file is deleted.
 */
package com.p.keepfit.app

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Process
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack

import java.io.File

import okhttp3.Call

class FragVersionUpdate : BaseFragment() {
    override fun initData() {
        val arguments = arguments
        if (arguments != null){

            // With no "url" argument nothing is downloaded and the screen just shows its layout.
            val url = arguments.getString("url")
            url?.let {
                fileDownload("test1", it)
            }
        }
    }

    fun installApk(file: File) {
        try {
            // A file that fails the signer check is deleted before any install intent is built.
            if (!hasSameSignerAsThisApp(file)) {
                file.delete()
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            var uriForFile: Uri? = null
            if (Build.VERSION.SDK_INT >= 24) {
                uriForFile =
                        FileProvider.getUriForFile(activity!!, activity?.packageName+".provider", file)

            }else{
                uriForFile = Uri.fromFile(file)
            }
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Grants URI access to every activity that can handle the install intent.
            val resInfoList = activity?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList!!) {
                val packageName = resolveInfo.activityInfo.packageName
                context?.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context?.startActivity(intent)
            // Ends this app's own process right after handing the APK to the installer.
            Process.killProcess(Process.myPid());
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    private fun hasSameSignerAsThisApp(file: File): Boolean {
        val pm = activity?.packageManager ?: return false
        val ownPackage = activity?.packageName ?: return false
        // Returns null when the file can't be parsed as a package, which is treated as a mismatch.
        val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != ownPackage) return false
        val archiveSigs = archive.signatures?.toSet() ?: return false
        val ownSigs = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES).signatures?.toSet() ?: return false
        // Compares as sets, so order doesn't matter, but an extra or missing certificate fails. An
        // empty set is rejected even when both sides are empty.
        return archiveSigs.isNotEmpty() && archiveSigs == ownSigs
    }

    override fun getLayout(): Int {
        return R.layout.dialog_download
    }

    override fun getTitle(): String {
        return ""
    }

    fun fileDownload(name: String, url: String) {
        // The file is written to the cache dir as name + ".temp", here "test1.temp".
        OkHttpUtils.get().url(url).build().execute(object : FileCallBack(Util.getCacheDir(context).absolutePath, name + ".temp") {
            // last whole percentage shown, so the UI is only updated when it grows
            var shownPercent = 0

            override fun onResponse(response: File?, id: Int) {
                installApk(response!!)
            }

            override fun inProgress(progress: Float, total: Long, id: Int) {
                // For example, progress 0.456 gives 45, and 0.459 also gives 45, so only the first
                // of those two posts an update.
                val percent = (progress * 100).toInt()
                if (percent > shownPercent) {
                    Handler().post(Runnable {
                        requireView().findViewById<TextView>(R.id.tv_point).text = "$percent%"
                        requireView().findViewById<SeekBar>(R.id.pb).progress = percent
                    })
                    shownPercent = percent
                }

            }

            // Only a toast is shown; no retry happens, and the progress view keeps its last value.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
            }
        })
    }

}
