/*
 * Base for fragments that inflate a layout given by the subclass, wire a back-arrow toolbar titled
 * by getTitle, then call initData once the view exists. It also loads the saved user from
 * preferences as JSON.
 */
package com.p.keepfit.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.dafa_190808_gugug.buhum.R
import com.google.gson.Gson
import com.p.keepfit.model.UserInfo
import com.p.keepfit.utils.SharedPreferencesHelper

import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment : SupportFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayout(), container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before initData, so the toolbar is already set when subclass setup starts.
        initToolbarNav(view)
        initData()
    }

    abstract fun getLayout(): Int
    abstract fun getTitle(): String
    abstract fun initData()

    fun getUserInfo(): UserInfo {
        var us = SharedPreferencesHelper.getString(
            _mActivity!!, SharedPreferencesHelper.USER_INFO
        )
        // An empty string, which getString returns when nothing is stored, yields a default
        // UserInfo instead of being parsed.
        return if (!TextUtils.isEmpty(us)) {
            Gson().fromJson(us, UserInfo::class.java)
        } else {
            UserInfo()
        }
    }

    private fun initToolbarNav(view: View?) {
        try {
            val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
            toolbar?.setNavigationIcon(com.p.keepfit.R.mipmap.ic_arrow_back_white_24dp)
            // With no toolbar in the layout this throws, and the catch only logs it, so the view
            // still loads.
            toolbar!!.title = getTitle()
            toolbar.setNavigationOnClickListener { _mActivity!!.onBackPressedSupport() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
