/*
 * Builds the "宝典" tab: it fetches the category list from the server and turns each category into a
 * page with its own tab. initData removes the toolbar's back navigation and calls getData. getData
 * sends the request, and on a success code passes the category's page list to initViewPager.
 * initViewPager creates one FragKeepBook per entry from its sortId and binds the pages to the
 * ViewPager and TabLayout. A network error shows a toast. A body that fails to parse, a
 * non-success code or a null page list leaves the pager without an adapter.
 */
package com.p.keepfit.app

import android.util.Log
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.p.keepfit.R
import com.p.keepfit.base.BaseFragment
import com.p.keepfit.model.CategoryTitle
import com.p.keepfit.model.RspBase
import com.p.keepfit.net.Api
import com.p.keepfit.utils.Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import android.view.ViewGroup

import okhttp3.Call

class SecondTabFragment : BaseFragment() {
    override fun initData() {//宝典
        // The icon and the listener are both cleared, so this top-level tab shows no back arrow
        // and ignores taps there.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(null)//不要返回键
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(null)

        getData()
    }

    /**
     * This only delegates to the superclass, so no reload happens when the tab is shown again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
    }


    override fun getLayout(): Int {
        return R.layout.frag_second_tab_layout
    }

    fun getData() {//获取分类
        OkHttpUtils.get()
                .url(Api.BASE_API + Api.CATEGORY_LIST)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Toast.makeText(_mActivity, "网络异常", Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(response: String, id: Int) {
                        Log.e("response", response)
                        val categoryTitle = Util.fromJson(response, CategoryTitle::class.java)
                        // A null from Util.fromJson is dropped silently here, the same as a
                        // non-success code.
                        if (categoryTitle != null) {
                            if (categoryTitle.code == RspBase.CODE_SUCCESS) {
                                categoryTitle.page?.let {
                                    initViewPager(it)
                                }

                            }
                        }
                    }
                })

    }

    /**
     * All page fragments are built up front in list order. getItem and getPageTitle both index by
     * the same position, so page i always matches the tab titled list[i].sortTitle.
     */
    private fun initViewPager(list: List<CategoryTitle.PageBean>) {
        val listfragment = ArrayList<Fragment>()
        list.forEach {
            listfragment.add(FragKeepBook.newBundle(it.sortId))
        }

        view!!.findViewById<ViewPager>(R.id.viewPager)?.adapter =
                object : FragmentStatePagerAdapter(childFragmentManager) {
                    override fun getItem(position: Int): Fragment {
                        return listfragment[position]
                    }

                    override fun getCount(): Int {
                        return listfragment.size
                    }

                    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                        super.destroyItem(container, position, `object`)
                    }

                    override fun getPageTitle(position: Int): CharSequence? {
                        return list[position].sortTitle
                    }
                }
        view!!.findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(0)

        // setupWithViewPager takes its tab labels from the adapter's getPageTitle, so the adapter
        // must be set before this call.
        view!!.findViewById<TabLayout>(R.id.tvTable)?.setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))
    }

    override fun getTitle(): String {
        return "宝典"
    }
}
