/*
 * Checks how MainActivity starts, depending on the config answer from the server. The cases are
 * the splash followed by three tabs with a network error in the feed when nothing listens, and a
 * page url opened in FragWeb. The last case is an apk url that is downloaded with progress and
 * then deleted, and no install is started.
 */
package com.p.keepfit

import android.content.Intent
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.p.keepfit.Launch.await
import com.p.keepfit.Launch.shown
import com.p.keepfit.Launch.v
import com.p.keepfit.Launch.waitFor
import com.p.keepfit.app.FirstTabFragment
import com.p.keepfit.app.FragSplash
import com.p.keepfit.app.FragVersionUpdate
import com.p.keepfit.app.FragWeb
import com.p.keepfit.base.MainFragment
import com.p.keepfit.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsOnSplashThenTabsWithNetworkErrorWhenNothingListens() {
        // Binding port 0 picks a free port, and closing that socket at once leaves the port with
        // no listener, so every request fails to connect.
        System.setProperty("keepfit.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val activity = Launch.app()
        // Push registration has already produced a non-empty id once setup returns.
        assertNotEquals("", JPushInterface.getRegistrationID(activity))
        activity.await<FragSplash>()
        val main = activity.await<MainFragment>()
        assertEquals(3, main.v<BottomNavigationView>(R.id.navView).menu.size())
        val feed = activity.shown<FirstTabFragment>()!!
        waitFor { feed.v<TextView>(R.id.tvEmpty).text == "网络异常" }
    }

    @Test
    fun configPageUrlShowsThatPage() {
        // Status "1" with the relative url /page.html opens FragWeb at the server address followed
        // by /page.html.
        val server = Launch.serve("1", "/page.html")
        val web = Launch.app().await<FragWeb>()
        assertEquals(server.address() + "/page.html", shadowOf(web.v<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun configApkUrlDownloadsWithProgressAndDeletesAnApkNotSignedLikeTheApp() {
        Launch.serve("1", "/renren-api/oss/files/0-update.apk")
        // The uploaded update.apk holds the bytes of a test picture, so it is not a package signed
        // like the app.
        Launch.upload(Launch.picture("update.apk"))
        val activity = Launch.app()
        val update = activity.await<FragVersionUpdate>()
        // Download progress reaches 100% in the label and in the bar.
        waitFor { update.v<TextView>(R.id.tv_point).text == "100%" }
        assertEquals(100, update.v<SeekBar>(R.id.pb).progress)
        // The downloaded test1.temp in the cache dir is then removed, and no ACTION_VIEW intent
        // was started, so no install was offered.
        waitFor { !File(Util.getCacheDir(activity), "test1.temp").exists() }
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })
    }
}
