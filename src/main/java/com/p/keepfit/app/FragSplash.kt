package com.p.keepfit.app

import android.os.Handler

import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.base.MainFragment

class FragSplash : BaseFragment() {
    override fun getLayout() = R.layout.frag_splash_layout

    override fun getTitle() = ""

    override fun initData() {
        Handler().postDelayed({

            replaceFragment(MainFragment(), false)
        }, 2000)
    }
}
