/*
 * Sets up and drives the app for the tests. serve replaces the local test server and writes its
 * address into the keepfit.server property. app stores a user if asked and builds MainActivity,
 * while post, upload and user talk to the server directly over OkHttp. The view helpers find
 * fragments anywhere in the fragment tree and wait by running the main looper in 10 ms steps. Call
 * serve before app, user, post or upload, since they read server.
 */
package com.p.keepfit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.p.keepfit.model.UserInfo
import com.p.keepfit.utils.SharedPreferencesHelper
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.time.Duration

/** Starts the stand-in servers, points the app's setting at them and launches MainActivity. */
object Launch {
    /**
     * The current server; serve stops the previous one before replacing it.
     */
    var server: StandInServer? = null
    /**
     * Kept so a test can pause, stop and destroy the activity that app launched.
     */
    var controller: ActivityController<MainActivity>? = null

    fun serve(status: String = "0", url: String = ""): StandInServer {
        server?.stop()
        // Port 0 lets the system pick a free port; status and url form the config answer the app
        // reads at start.
        server = StandInServer(0, status, url)
        System.setProperty("keepfit.server", server!!.address())
        return server!!
    }

    /** With loggedIn, a user registered and logged in at the stand-in is stored as the app stores it. */
    fun app(loggedIn: Boolean = false, stored: UserInfo? = null): MainActivity {
        (stored ?: if (loggedIn) user() else null)?.let { store(it) }
        // setup runs the activity through create, start and resume, so its first screen is already
        // being added when app returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    /**
     * Writes the user as Gson JSON under the key the app's SharedPreferencesHelper reads; commit
     * writes it before the activity is built.
     */
    fun store(user: UserInfo) = RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesHelper.USER_DATA, 0)
        .edit().putString(SharedPreferencesHelper.USER_INFO, Gson().toJson(user)).commit()

    /**
     * Parses the stored user back with Gson; after logout the tests read null here.
     */
    fun stored(): UserInfo? = Gson().fromJson(
        SharedPreferencesHelper.getString(RuntimeEnvironment.getApplication(), SharedPreferencesHelper.USER_INFO), UserInfo::class.java)

    /** Registers a user with the stand-in and logs in as it, as the app's screens would. */
    fun user(mobile: String = "13800000000", password: String = "123456"): UserInfo {
        // Registers with the name 小明, sex 1 and an avatar at the server's /a.png; feed rows and
        // the profile show these values.
        post("api/register", mapOf("username" to "小明", "mobile" to mobile, "password" to password, "sex" to 1, "avatarUrl" to "${server!!.address()}/a.png"))
        val login = Gson().fromJson(post("api/login", mapOf("mobile" to mobile, "password" to password)), Map::class.java)
        // Only the id, the token and the phone are set; the name arrives only when the app
        // refreshes the user from the server.
        return UserInfo().apply { userId = login["userId"] as String; token = login["token"] as String; this.mobile = mobile }
    }

    fun post(path: String, form: Any): String = send(path, RequestBody.create(MediaType.parse("application/json"), Gson().toJson(form)))

    fun upload(file: File): String = send("oss/upload", MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", file.name, RequestBody.create(null, file)).build())

    private fun send(path: String, body: RequestBody): String {
        // Every path is sent under /renren-api/ on the current server.
        val request = Request.Builder().url("${server!!.address()}/renren-api/$path").post(body).build()
        // Uses a new client for each call and blocks until the whole answer body is read.
        return OkHttpClient().newCall(request).execute().body()!!.string()
    }

    /**
     * Writes 3000 bytes whose values follow their index into the app's cache dir, which gives a
     * fixed, non-empty file for picks and uploads.
     */
    fun picture(name: String = "p.png"): File =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(3000) { it.toByte() }) }

    /** Answers the album that the activity opened last with the file. */
    fun pick(activity: MainActivity, file: File) {
        // Drains the intents started for a result and takes the first ACTION_PICK; if there is
        // none, first throws.
        val album = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_PICK }
        // Answers with RESULT_OK and a file: uri, the case in which PathUtils.getPath returns the
        // uri's path directly.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Pulls to refresh, as a person's swipe would. */
    fun pull(layout: SwipeRefreshLayout) = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .run { isAccessible = true; (get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

    /**
     * Text of the latest toast; it stays set until a newer toast replaces it.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Looks the id up in the fragment's own view; requireView throws if the fragment has no view.
     */
    fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    /** Runs the main thread, its clock and the network until what holds. */
    fun waitFor(what: () -> Boolean) {
        // Up to 1000 rounds: each round advances the main looper and its clock by 10 ms, checks,
        // then sleeps 5 ms so network threads can deliver. That is about 10 s of app time before
        // the test fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (what()) return
            Thread.sleep(5)
        }
        fail("never came")
    }

    /**
     * Lists the given fragments first, then each one's child fragments, recursively.
     */
    fun tree(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { tree(it.childFragmentManager.fragments) }

    /** The fragment of that class that is on screen. */
    inline fun <reified T : Fragment> MainActivity.shown(): T? =
        tree(supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.view?.isShown == true }

    /**
     * Waits until a visible fragment of type T exists and returns it; fails after waitFor's limit.
     */
    inline fun <reified T : Fragment> MainActivity.await(): T {
        waitFor { shown<T>() != null }
        return shown<T>()!!
    }
}
