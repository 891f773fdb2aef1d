/*
 * Hosts three tab fragments under a bottom navigation bar, creating them on first run or looking
 * them up after restore, and switches among them by showing one and hiding the rest. Tabs two and
 * three check the stored user first: when its userId converts to zero, the login fragment is
 * started instead of the tab.
 */
package com.p.keepfit.base

import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.p.keepfit.R
import com.p.keepfit.app.FirstTabFragment
import com.p.keepfit.app.FragLogin
import com.p.keepfit.app.SecondTabFragment
import com.p.keepfit.app.ThirdTabFragment

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class MainFragment : BaseFragment() {
    /**
     * FIRST, SECOND and THIRD index mFragments and match the order passed to
     * loadMultipleRootFragment.
     */
    var FIRST: Int = 0
        private set
    val SECOND: Int = 1
    val THIRD = 2
    override fun getLayout(): Int = R.layout.frag_main_layout

    private val mFragments = arrayOfNulls<SupportFragment>(3)

    override fun getTitle(): String = ""

    override fun initData() {
        // A found FirstTabFragment means the child fragments came back from saved state, so new
        // ones must not be created.
        val firstFragment = findChildFragment(FirstTabFragment::class.java)
        if (firstFragment == null) {
            mFragments[FIRST] = FirstTabFragment()
            mFragments[SECOND] = SecondTabFragment()
            mFragments[THIRD] = ThirdTabFragment()

            // Index FIRST makes the first tab visible and adds the other two hidden.
            loadMultipleRootFragment(
                R.id.flControl,
                FIRST,
                mFragments[FIRST],
                mFragments[SECOND],
                mFragments[THIRD]
            )
        } else {
            // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题

            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = firstFragment
            mFragments[SECOND] = findChildFragment(SecondTabFragment::class.java)
            mFragments[THIRD] = findChildFragment(ThirdTabFragment::class.java)
        }
        view!!.findViewById<BottomNavigationView>(R.id.navView)
            .setOnNavigationItemSelectedListener(object :
                BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(menu: MenuItem): Boolean {
                    when (menu.itemId) {
                        R.id.navigation_first -> {
                            // Shows this fragment and hides whichever one is shown now.
                            showHideFragment(mFragments[FIRST])
                        }
                        R.id.navigation_second -> {
                            if (getUserInfo() != null) {
                                var uid = getUserInfo().userId
                                // For example, a userId of 0 opens login and leaves the tab
                                // hidden, while 5 shows the tab.
                                if (uid != null && uid.toInt() == 0) {
                                    _mActivity!!.start(FragLogin())
                                } else {
                                    showHideFragment(mFragments[SECOND])
                                }
                            } else {
                                showHideFragment(mFragments[SECOND])
                            }

                        }
                        R.id.navigation_third -> {
                            if (getUserInfo() != null) {
                                var uid = getUserInfo().userId
                                if (uid != null && uid.toInt() == 0) {
                                    _mActivity!!.start(FragLogin())
                                } else {
                                    showHideFragment(mFragments[THIRD])
                                }
                            } else {
                                showHideFragment(mFragments[THIRD])
                            }

                        }
                    }
                    // Returning false keeps the bar's highlight on the old item, so a user with id
                    // 0 does not see the tapped item marked while login opens; the check runs for
                    // every item.
                    var uid = getUserInfo()?.userId
                    return if (uid != null && uid.toInt() == 0) {
                        false
                    } else {
                        true
                    }
                }

            })
    }

    /**
     * Setting selectedItemId goes through the listener above, so it also shows the first tab.
     */
    fun setSelectedItemId() {
        view!!.findViewById<BottomNavigationView>(R.id.navView)
            ?.selectedItemId = R.id.navigation_first
    }
}
