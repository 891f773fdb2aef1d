package com.p.keepfit

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.p.keepfit.Launch.shown
import com.p.keepfit.Launch.waitFor
import com.p.keepfit.app.FirstTabFragment
import com.p.keepfit.app.FragSplash
import com.p.keepfit.base.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsOnSplashThenTabsWithNetworkErrorWhenNothingListens() {
        System.setProperty("keepfit.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.shown<FragSplash>() != null }
        waitFor { activity.shown<MainFragment>() != null }
        val main = activity.shown<MainFragment>()!!
        assertEquals(3, main.requireView().findViewById<BottomNavigationView>(R.id.navView).menu.size())
        val feed = activity.shown<FirstTabFragment>()!!
        waitFor { feed.requireView().findViewById<TextView>(R.id.tvEmpty).text == "网络异常" }
    }
}
