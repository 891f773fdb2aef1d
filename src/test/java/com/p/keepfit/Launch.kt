package com.p.keepfit

import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.p.keepfit.model.UserInfo
import com.p.keepfit.utils.SharedPreferencesHelper
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** Starts the stand-in servers, points the app's setting at them and launches MainActivity. */
object Launch {
    var server: StandInServer? = null

    /** With loggedIn, a user registered and logged in at the stand-in is stored as the app stores it. */
    fun app(status: String = "0", url: String = "", loggedIn: Boolean = false): MainActivity {
        server?.stop()
        server = StandInServer(0, status, url)
        System.setProperty("keepfit.server", server!!.address())
        if (loggedIn) {
            RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesHelper.USER_DATA, 0).edit()
                .putString(SharedPreferencesHelper.USER_INFO, Gson().toJson(user())).commit()
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Registers a user with the stand-in and logs in as it, as the app's screens would. */
    fun user(mobile: String = "13800000000", password: String = "123456"): UserInfo {
        post("api/register", mapOf("username" to "小明", "mobile" to mobile, "password" to password, "sex" to 1, "avatarUrl" to "${server!!.address()}/a.png"))
        val login = Gson().fromJson(post("api/login", mapOf("mobile" to mobile, "password" to password)), Map::class.java)
        return UserInfo().apply { userId = login["userId"] as String; token = login["token"] as String; this.mobile = mobile }
    }

    fun post(path: String, form: Any): String {
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(form))
        val request = Request.Builder().url("${server!!.address()}/renren-api/$path").post(body).build()
        return OkHttpClient().newCall(request).execute().body()!!.string()
    }

    /** Runs the main thread, its clock and the network until what holds. */
    fun waitFor(what: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (what()) return
            Thread.sleep(5)
        }
        fail("never came")
    }

    fun tree(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { tree(it.childFragmentManager.fragments) }

    /** The fragment of that class that is on screen. */
    inline fun <reified T : Fragment> MainActivity.shown(): T? =
        tree(supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.view?.isShown == true }
}
