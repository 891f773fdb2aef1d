/*
 * Shows the splash layout and replaces itself with MainFragment 2000 ms after initData runs.
 */
package com.p.keepfit.app

import android.os.Handler

import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.base.MainFragment

class FragSplash : BaseFragment() {
    private val handler = Handler()

    override fun getLayout() = R.layout.frag_splash_layout

    override fun getTitle() = ""

    override fun initData() {
        handler.postDelayed({

            replaceFragment(MainFragment(), false)
        }, 2000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing pending callbacks keeps the delayed replace from running after the view is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }
}
