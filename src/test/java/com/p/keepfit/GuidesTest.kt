/*
 * Tests the guide tab: category tabs from the server, the item list on each tab's page, its empty
 * and error states, the detail screen's like and read counts, and answers that arrive after their
 * screens are gone. Each test starts through guides, which serves, launches with a stored user and
 * selects tab two.
 */
package com.p.keepfit

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.p.keepfit.Launch.await
import com.p.keepfit.Launch.v
import com.p.keepfit.Launch.waitFor
import com.p.keepfit.app.FirstTabFragment
import com.p.keepfit.app.FragKeepBook
import com.p.keepfit.app.FragKeepDetail
import com.p.keepfit.app.SecondTabFragment
import com.p.keepfit.base.MainFragment
import com.zhy.http.okhttp.OkHttpUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuidesTest {
    private fun guides(): MainActivity {
        Launch.serve()
        val activity = Launch.app(loggedIn = true)
        activity.await<MainFragment>().v<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_second
        return activity
    }

    /**
     * Waits until the page's list has laid out its first row, then returns the list.
     */
    private fun book(page: FragKeepBook): RecyclerView {
        val list = page.v<RecyclerView>(R.id.rlRecycleView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    private fun text(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun categoriesAreTabsAndEachPageListsItsItems() {
        val activity = guides()
        val tabs = activity.await<SecondTabFragment>().v<TabLayout>(R.id.tvTable)
        // The two categories become the tabs 增肌 and 减脂.
        waitFor { tabs.tabCount == 2 }
        assertEquals(listOf("增肌", "减脂"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        // The type of await comes from book, so it returns the FragKeepBook page on screen.
        val list = book(activity.await())
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("深蹲入门", text(list, 0, R.id.tvTitle))
        assertEquals("练腿从深蹲开始", text(list, 0, R.id.tvContent))
        // A row shows the item's title, summary and creation time.
        assertEquals("2026-01-05 09:00:00", text(list, 0, R.id.tvTime))
        // Each page is a child of SecondTabFragment and keeps its category in the "id" argument;
        // the page for id 2 lists 慢跑减脂 first.
        val pages = activity.await<SecondTabFragment>().childFragmentManager.fragments.filterIsInstance<FragKeepBook>()
        assertEquals("慢跑减脂", text(book(pages.first { it.arguments!!.getInt("id") == 2 }), 0, R.id.tvTitle))
    }

    @Test
    fun aPageShowsNoDataForABadCodeAndNetworkErrorWhenTheServerIsGone() {
        val activity = guides()
        val page = activity.await<FragKeepBook>()
        // A page started for category 99, which gets a bad code, shows 暂无数据.
        activity.start(FragKeepBook.newBundle(99))
        val unknown = activity.await<FragKeepBook>()
        waitFor { unknown.v<TextView>(R.id.tvEmpty).text == "暂无数据" }
        activity.onBackPressed()
        // Back on the first page, stopping the server and pulling turns its empty label to 网络异常.
        Launch.server!!.stop()
        Launch.pull(page.v(R.id.swipeLayout))
        waitFor { page.v<TextView>(R.id.tvEmpty).text == "网络异常" }
    }

    @Test
    fun answersArrivingAfterTheirScreenIsGoneAreDropped() {
        val activity = guides()
        val page = activity.await<FragKeepBook>()
        // Starts requests from the detail screen, a page pull and a feed pull, then destroys the
        // activity before they finish. Draining OkHttp's running calls and idling the main looper
        // then delivers the late answers, and the test passes only if none of them throws.
        book(page).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.await<FragKeepDetail>().v<TextView>(R.id.tvPraise).performClick()
        activity.onBackPressed()
        Launch.pull(page.v(R.id.swipeLayout))
        Launch.pull(Launch.tree(activity.supportFragmentManager.fragments).filterIsInstance<FirstTabFragment>()[0].v(R.id.swipeLayout))
        Launch.controller!!.pause().stop().destroy()
        waitFor { OkHttpUtils.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun detailShowsCountsLikesAndReportsTheReadOnce() {
        val activity = guides()
        book(activity.await()).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = activity.await<FragKeepDetail>()
        // The detail screen's toolbar shows the item's title, and its content starts with 第1组.
        assertEquals("深蹲入门", detail.v<Toolbar>(R.id.toolbar).title)
        assertEquals("第1组", detail.v<TextView>(R.id.tvContent).text.substring(0, 3))
        // The counts load as 点赞(3) and 阅读(10); a like raises the first count to 4.
        waitFor { detail.v<TextView>(R.id.tvPraise).text == "点赞(3)" && detail.v<TextView>(R.id.tvLook).text == "阅读(10)" }
        detail.v<TextView>(R.id.tvPraise).performClick()
        waitFor { detail.v<TextView>(R.id.tvPraise).text == "点赞(4)" }
        val scroll = detail.v<NestedScrollView>(R.id.nestedScroll)
        // Once the content is taller than the scroll view, scrolling to the bottom reports a read
        // and the count becomes 11.
        waitFor { scroll.getChildAt(0).measuredHeight > scroll.measuredHeight }
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        waitFor { detail.v<TextView>(R.id.tvLook).text == "阅读(11)" }
        // Scrolling up and back down does not report again: after the label is cleared, fetching
        // item "1" again shows 阅读(11) and 点赞(4).
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        detail.v<TextView>(R.id.tvLook).text = ""
        detail.getKeepInfo("1")
        waitFor { detail.v<TextView>(R.id.tvLook).text == "阅读(11)" && detail.v<TextView>(R.id.tvPraise).text == "点赞(4)" }
    }
}
