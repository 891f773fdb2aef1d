/*
 * Sets up the app process at start: installs a shared OkHttp client for OkHttpUtils, then starts
 * JPush with debug mode on and asks it for the registration ID.
 */
package com.p.keepfit.base

import android.app.Application

import cn.jpush.android.api.JPushInterface

import com.zhy.http.okhttp.OkHttpUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        initOkHttpUtils()
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        JPushInterface.getRegistrationID(applicationContext)


    }


    private fun initOkHttpUtils() {
        val builder = OkHttpClient.Builder()
        // 100000 ms gives 100-second connect and read limits.
        builder.connectTimeout(100000, TimeUnit.MILLISECONDS)
                .readTimeout(100000, TimeUnit.MILLISECONDS)
        val okHttpClient = builder.build()
        OkHttpUtils.initClient(okHttpClient)
    }
}
