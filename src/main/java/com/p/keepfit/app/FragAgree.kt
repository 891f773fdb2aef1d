/*
 * Fixed page that shows its layout under the title 用户协议; initData loads nothing.
 */
package com.p.keepfit.app

import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment

class FragAgree : BaseFragment(){

    override fun getLayout(): Int {
       return R.layout.frag_agree_layout
    }

    override fun getTitle(): String {
       return "用户协议"
    }

    override fun initData() {
    }


}
