/*
 * Drives MainActivity's account screens under Robolectric against the local test server that
 * Launch starts. The cases are the login gate on tabs two and three and on the publish button,
 * login checks and storage, two-step registration, the profile with logout, and a stored token the
 * server rejects. Each test first calls Launch.serve so the app's server setting points at a fresh
 * server. It then launches the activity, with a stored user when the case needs one. Screens are
 * found with await and shown. Answers that arrive later are awaited with waitFor, which also runs
 * the main looper.
 */
package com.p.keepfit

import android.Manifest
import android.content.DialogInterface
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.p.keepfit.Launch.await
import com.p.keepfit.Launch.shown
import com.p.keepfit.Launch.toast
import com.p.keepfit.Launch.v
import com.p.keepfit.Launch.waitFor
import com.p.keepfit.app.FirstTabFragment
import com.p.keepfit.app.FragLogin
import com.p.keepfit.app.FragUpLoadAvatar
import com.p.keepfit.app.FragUserName
import com.p.keepfit.app.SecondTabFragment
import com.p.keepfit.app.ThirdTabFragment
import com.p.keepfit.base.MainFragment
import com.p.keepfit.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Takes the MainFragment at once if it has been added, otherwise waits for it to show, and
     * returns its bottom navigation.
     */
    private fun nav(activity: MainActivity) =
        (activity.findFragment(MainFragment::class.java) ?: activity.await<MainFragment>()).v<BottomNavigationView>(R.id.navView)

    /**
     * Fills both login fields and taps the login button; the result is read afterwards from the
     * latest toast or from the stored user.
     */
    private fun login(login: FragLogin, phone: String, password: String) {
        login.v<EditText>(R.id.edPhone).setText(phone)
        login.v<EditText>(R.id.edPwd).setText(password)
        login.v<TextView>(R.id.btnLogin).performClick()
    }

    @Test
    fun tabsTwoAndThreeAndPublishOpenLoginUntilSomeoneIsLoggedIn() {
        Launch.serve()
        val activity = Launch.app()
        // With nobody stored, choosing tab two or three opens FragLogin and leaves tab one
        // selected; back closes the login before the next tab is tried.
        for (tab in listOf(R.id.navigation_second, R.id.navigation_third)) {
            nav(activity).selectedItemId = tab
            activity.await<FragLogin>()
            assertEquals(R.id.navigation_first, nav(activity).selectedItemId)
            activity.onBackPressed()
        }
        // The feed's publish button also opens login while nobody is stored.
        activity.await<FirstTabFragment>().v<FloatingActionButton>(R.id.floatAct).performClick()
        activity.await<FragLogin>()

        // A second launch with a logged-in user stored reaches SecondTabFragment and keeps tab two
        // selected.
        val loggedIn = Launch.app(loggedIn = true)
        nav(loggedIn).selectedItemId = R.id.navigation_second
        loggedIn.await<SecondTabFragment>()
        assertEquals(R.id.navigation_second, nav(loggedIn).selectedItemId)
    }

    @Test
    fun loginChecksPhoneAndPasswordThenStoresTheUserAndCloses() {
        Launch.serve()
        // Registers 13800000000 with password 123456 at the server, so that the correct login
        // further down can succeed.
        Launch.user()
        val activity = Launch.app()
        nav(activity).selectedItemId = R.id.navigation_third
        val screen = activity.await<FragLogin>()
        // A ten-digit phone is refused before any request, so the toast can be read at once
        // without waiting.
        login(screen, "1380000000", "123456")
        assertEquals("请输入正确的手机号", toast())
        // An empty password is also refused before anything is sent.
        login(screen, "13800000000", "")
        assertEquals("请输入密码", toast())
        // A wrong password does reach the server, so the refusal is awaited, and afterwards no
        // user with a real id is stored.
        login(screen, "13800000000", "654321")
        waitFor { toast() == "手机号或密码错误" }
        assertEquals("0", Launch.stored()?.userId ?: "0")
        // The right password closes the login screen and stores userId "1" with a token but
        // without the password.
        login(screen, "13800000000", "123456")
        waitFor { activity.shown<FragLogin>() == null }
        assertEquals("1", Launch.stored()!!.userId)
        assertNotNull(Launch.stored()!!.token)
        assertNull(Launch.stored()!!.password)
    }

    @Test
    fun registrationNeedsSexAvatarAndAGoodFormThenTheUserCanLogIn() {
        Launch.serve()
        val activity = Launch.app()
        // Register on the login screen leads to the avatar step first.
        nav(activity).selectedItemId = R.id.navigation_third
        activity.await<FragLogin>().v<TextView>(R.id.tvRegister).performClick()
        val avatar = activity.await<FragUpLoadAvatar>()
        // Next is refused first for a missing sex and then for a missing avatar; both checks
        // answer at once with a toast.
        avatar.v<TextView>(R.id.tvNex).performClick()
        assertEquals("请选择性别", toast())
        (avatar.v<RadioGroup>(R.id.radioGroup).getChildAt(1) as RadioButton).isChecked = true
        assertEquals(1, avatar.sex)
        avatar.v<TextView>(R.id.tvNex).performClick()
        assertEquals("请选择头像", toast())
        // Once READ_EXTERNAL_STORAGE is granted, tapping the avatar opens the album instead of
        // asking for the permission.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val server = System.getProperty("keepfit.server")
        // With the server setting pointed at an unknown path, the avatar upload fails: 头像上传失败
        // appears and no dialog is left showing.
        System.setProperty("keepfit.server", "$server/gone")
        avatar.v<ImageView>(R.id.ivImageHead).performClick()
        Launch.pick(activity, Launch.picture())
        waitFor { toast() == "头像上传失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // With the setting restored, a second pick uploads and fills imageUrl, which Next
        // requires.
        System.setProperty("keepfit.server", server)
        avatar.v<ImageView>(R.id.ivImageHead).performClick()
        Launch.pick(activity, Launch.picture())
        waitFor { avatar.imageUrl.isNotEmpty() }
        avatar.v<TextView>(R.id.tvNex).performClick()

        // Registration form step: fill sets all four fields, taps finish and waits for the
        // expected toast, since some answers only come after a request.
        val form = activity.await<FragUserName>()
        fun fill(name: String, tel: String, pwd: String, again: String, said: String) {
            form.v<EditText>(R.id.edName).setText(name)
            form.v<EditText>(R.id.edTel).setText(tel)
            form.v<EditText>(R.id.edPwd).setText(pwd)
            form.v<EditText>(R.id.edPwdAgain).setText(again)
            form.v<TextView>(R.id.btnComple).performClick()
            waitFor { toast() == said }
        }
        // An empty name, a ten-digit phone, 5 and 9 character passwords and a repeat that differs
        // are each refused; a 6-character password passes.
        fill("", "13900000000", "123456", "123456", "请输入昵称")
        fill("小红", "1390000000", "123456", "123456", "请输入正确手机号")
        fill("小红", "13900000000", "12345", "12345", "请输入正确密码")
        fill("小红", "13900000000", "123456789", "123456789", "请输入正确密码")
        fill("小红", "13900000000", "123456", "1234567", "两次密码不一样")
        // A valid form registers and goes back to login, where the new account logs in and is
        // stored.
        fill("小红", "13900000000", "123456", "123456", "注册成功请登录")
        login(activity.await<FragLogin>(), "13900000000", "123456")
        waitFor { activity.shown<FragLogin>() == null }
        assertEquals("1", Launch.stored()!!.userId)
    }

    @Test
    fun profileShowsTheUserRefreshedFromTheServerAndLogsOut() {
        Launch.serve()
        // At launch with a stored user the app refreshes it from the server; the wait holds until
        // the stored name becomes 小明, which Launch.user never sets.
        val activity = Launch.app(loggedIn = true)
        waitFor { Launch.stored()!!.username == "小明" }
        nav(activity).selectedItemId = R.id.navigation_third
        val profile = activity.await<ThirdTabFragment>()
        // The profile shows the refreshed name and the ID line.
        assertEquals("小明", profile.v<TextView>(R.id.tvName).text)
        assertEquals("ID: 0001001", profile.v<TextView>(R.id.tvID).text)

        // Logout asks for confirmation in an AlertDialog; its positive button clears the stored
        // user, opens login and selects tab one again.
        profile.v<LinearLayout>(R.id.llLoginOut).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.await<FragLogin>()
        assertNull(Launch.stored())
        assertEquals(R.id.navigation_first, nav(activity).selectedItemId)
    }

    @Test
    fun anUnknownTokenLogsOutToLogin() {
        Launch.serve()
        // A stored user whose token the server does not accept is logged out at start: login opens
        // and the stored user is cleared.
        val activity = Launch.app(stored = Launch.user().apply { token = "unknown" })
        activity.await<FragLogin>()
        assertNull(Launch.stored())
    }
}
