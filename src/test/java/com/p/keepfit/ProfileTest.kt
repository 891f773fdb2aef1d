/*
 * Robolectric tests of the profile tab. Each test first calls Launch.serve and launches the app,
 * then opens the third bottom-navigation tab and clicks one row. It then checks what comes up: the
 * text of the about or agreement page, a toast, the arguments of the large-image fragment, or the
 * feedback the server kept. The profile helper switches tabs only once the stored user has a
 * username. The text helper reads a page's text from the second child of the fragment's root view.
 */
package com.p.keepfit

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.p.keepfit.Launch.await
import com.p.keepfit.Launch.toast
import com.p.keepfit.Launch.v
import com.p.keepfit.Launch.waitFor
import com.p.keepfit.app.FragAboutMe
import com.p.keepfit.app.FragAgree
import com.p.keepfit.app.FragLogin
import com.p.keepfit.app.FragSuggest
import com.p.keepfit.app.ImageLargeFrag
import com.p.keepfit.app.ThirdTabFragment
import com.p.keepfit.base.MainFragment
import com.p.keepfit.widget.CircleImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private fun profile(activity: MainActivity): ThirdTabFragment {
        waitFor { Launch.stored()!!.username != null }
        activity.await<MainFragment>().v<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_third
        return activity.await<ThirdTabFragment>()
    }

    /**
     * Throws when the root is not a ViewGroup, or when its child at index 1 is missing or not a
     * TextView, since getChildAt gives null past the last child.
     */
    private fun text(fragment: androidx.fragment.app.Fragment) =
        ((fragment.requireView() as android.view.ViewGroup).getChildAt(1) as TextView).text.toString()

    @Test
    fun aboutAndAgreementOpenWithTheirTextAndTheProfileShowsTheRefreshedUserOnReturn() {
        Launch.serve()
        val activity = Launch.app()
        val main = activity.await<MainFragment>()
        Launch.store(Launch.user())
        main.v<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_third
        activity.await<ThirdTabFragment>().v<TextView>(R.id.tvAboutWe).performClick()
        assertTrue(text(activity.await<FragAboutMe>()).startsWith("KeepFit"))
        // The name asserted below is read only after the stored user has a username.
        waitFor { Launch.stored()!!.username != null }
        activity.onBackPressed()
        assertEquals("小明", activity.await<ThirdTabFragment>().v<TextView>(R.id.tvName).text)
        activity.await<MainFragment>().v<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_first
        activity.start(FragLogin())
        activity.await<FragLogin>().v<TextView>(R.id.tvAgree).performClick()
        assertTrue(text(activity.await<FragAgree>()).startsWith("使用本应用"))
    }

    @Test
    fun feedbackNeedsTextThenReachesTheServerAndGoesBack() {
        val server = Launch.serve()
        val activity = Launch.app(loggedIn = true)
        profile(activity).v<TextView>(R.id.tvSuggest).performClick()
        val suggest = activity.await<FragSuggest>()
        suggest.v<Button>(R.id.btnFinish).performClick()
        // The empty submission is expected to stay on the page and show this toast. The one-entry
        // list asserted below also shows that it never reached the server.
        assertEquals("内容不能为空", toast())
        suggest.v<EditText>(R.id.edContent).setText("希望多些视频")
        suggest.v<Button>(R.id.btnFinish).performClick()
        activity.await<ThirdTabFragment>()
        assertEquals("反馈成功", toast())
        // StandInServer keeps each feedBack body as its parsed JSON map and numbers users from
        // users.size() + 1 as strings, so "1" means the first user it registered.
        assertEquals(listOf(mapOf("userId" to "1", "content" to "希望多些视频")), server.feedBacks)
    }

    @Test
    fun versionCheckSaysLatestOrNetworkError() {
        Launch.serve()
        val activity = Launch.app(loggedIn = true)
        val check = profile(activity).v<TextView>(R.id.tvVersionUpdate)
        check.performClick()
        waitFor { toast() == "已是最新版本" }
        // StandInServer.stop closes the listener at once, so the second check gets no answer and
        // must end in the network error toast.
        Launch.server!!.stop()
        check.performClick()
        waitFor { toast() == "网络异常" }
    }

    @Test
    fun tappingTheAvatarOpensItLarge() {
        val server = Launch.serve()
        val activity = Launch.app(loggedIn = true)
        profile(activity).v<CircleImageView>(R.id.ivAvar).performClick()
        // The expected url is built from the running server's address, so the check holds whatever
        // port it listens on.
        assertEquals("${server.address()}/a.png", activity.await<ImageLargeFrag>().arguments!!.getString("url"))
    }
}
