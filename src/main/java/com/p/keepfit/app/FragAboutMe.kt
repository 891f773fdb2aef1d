/*
 * Fixed page that shows its layout under the title 关于我们; initData loads nothing.
 */
package com.p.keepfit.app

import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment

class FragAboutMe : BaseFragment(){

    override fun initData() {
    }

    override fun getLayout(): Int {
        return R.layout.farg_about_me_layout
    }

    override fun getTitle(): String {
        return "关于我们"
    }
}
