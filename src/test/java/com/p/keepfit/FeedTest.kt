/*
 * Tests the feed and publishing screens. The cases are rows built from articles saved at the
 * server, their picture grids, pull to refresh, empty and non-JSON answers, and opening a picture
 * or an avatar large. Publishing with an uploaded picture and the nine-cell picker grid are tested
 * too. Articles are saved straight to the server through Launch.post, so the feed has data before
 * the activity starts. A row is read through its view holder, which exists only once the list has
 * laid that row out, so the tests wait for the holder before reading.
 */
package com.p.keepfit

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.p.keepfit.Launch.await
import com.p.keepfit.Launch.shown
import com.p.keepfit.Launch.toast
import com.p.keepfit.Launch.v
import com.p.keepfit.Launch.waitFor
import com.p.keepfit.app.FirstTabFragment
import com.p.keepfit.app.FragPushDynamic
import com.p.keepfit.app.ImageLargeFrag
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Returns the laid-out row at that position; throws if it has no holder yet.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Saves an article through article/save; image carries comma-separated urls, or an empty
     * string for none.
     */
    private fun save(userId: String, content: String, image: String) =
        Launch.post("article/save", mapOf("userId" to userId, "content" to content, "image" to image))

    @Test
    fun feedShowsSavedArticlesNewestFirstWithTheirPicturesAndReloadsOnPull() {
        val server = Launch.serve()
        val user = Launch.user()
        save(user.userId, "第一条", "${server.address()}/1.png")
        save(user.userId, "第二条", "${server.address()}/2.png,${server.address()}/3.png")
        val feed = Launch.app().await<FirstTabFragment>()
        val list = feed.v<RecyclerView>(R.id.recycleView)
        // Waits until both rows are counted and the second one is laid out before any row is read.
        waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        // The article saved later is row 0, and its author name 小明 comes from the registration in
        // Launch.user.
        assertEquals("第二条", row(list, 0).findViewById<TextView>(R.id.tvContent).text)
        assertEquals("小明", row(list, 0).findViewById<TextView>(R.id.tvName).text)
        assertTrue(row(list, 0).findViewById<TextView>(R.id.tvTime).text.startsWith("20"))
        val pictures = row(list, 0).findViewById<RecyclerView>(R.id.rlRecycleView)
        // Two pictures show in a three-column grid, while the one-picture row uses a layout
        // manager that is not a grid.
        assertEquals(3, (pictures.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, pictures.adapter!!.itemCount)
        assertEquals("第一条", row(list, 1).findViewById<TextView>(R.id.tvContent).text)
        assertTrue(row(list, 1).findViewById<RecyclerView>(R.id.rlRecycleView).layoutManager !is GridLayoutManager)

        // A third article with no pictures, followed by a pull, reloads the list: the new article
        // comes first and its picture list has no adapter.
        save(user.userId, "第三条", "")
        Launch.pull(feed.v(R.id.swipeLayout))
        waitFor { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("第三条", row(list, 0).findViewById<TextView>(R.id.tvContent).text)
        assertEquals(null, row(list, 0).findViewById<RecyclerView>(R.id.rlRecycleView).adapter)
    }

    @Test
    fun emptyOrNonJsonAnswersStartTheAppAndShowNoData() {
        // Neither an empty body nor an HTML page parses as an answer, yet each run starts the app
        // and the feed shows 暂无数据.
        for (page in listOf("", "<html>登录后上网</html>")) {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            // Every path answers 200 with the same body, so the config request and the feed
            // request both get it.
            server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(page.toByteArray()) } }
            server.start()
            System.setProperty("keepfit.server", "http://127.0.0.1:${server.address.port}")
            val feed = Launch.app().await<FirstTabFragment>()
            waitFor { feed.v<TextView>(R.id.tvEmpty).text == "暂无数据" }
            server.stop(0)
        }
    }

    @Test
    fun tappingAPictureOrAnAvatarOpensItLarge() {
        val server = Launch.serve()
        save(Launch.user().userId, "图", "${server.address()}/1.png")
        val activity = Launch.app()
        val list = activity.await<FirstTabFragment>().v<RecyclerView>(R.id.recycleView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val pictures = row(list, 0).findViewById<RecyclerView>(R.id.rlRecycleView)
        waitFor { pictures.findViewHolderForAdapterPosition(0) != null }
        val picture = pictures.findViewHolderForAdapterPosition(0)!!.itemView
        // A picture in a feed row keeps its delete mark hidden, unlike a chosen picture in the
        // publish grid.
        assertFalse(picture.findViewById<ImageView>(R.id.ivDel).isShown)
        // Tapping the picture opens ImageLargeFrag with that picture's url as its argument; back
        // returns to the feed.
        picture.findViewById<ImageView>(R.id.ivImage).performClick()
        assertEquals("${server.address()}/1.png", activity.await<ImageLargeFrag>().arguments!!.getString("url"))
        activity.onBackPressed()
        // The avatar opens large too, with the /a.png url given at registration.
        row(list, 0).findViewById<ImageView>(R.id.ivAvar).performClick()
        assertEquals("${server.address()}/a.png", activity.await<ImageLargeFrag>().arguments!!.getString("url"))
    }

    @Test
    fun publishUploadsPicturesAndSavesThePostWhichTheFeedShowsFirst() {
        Launch.serve()
        val activity = Launch.app(loggedIn = true)
        // Publish opens FragPushDynamic, whose grid holds an add cell at position 0 while nothing
        // is chosen.
        activity.await<FirstTabFragment>().v<FloatingActionButton>(R.id.floatAct).performClick()
        val push = activity.await<FragPushDynamic>()
        val grid = push.v<RecyclerView>(R.id.rlRecycleView)
        fun cell(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView
        waitFor { grid.findViewHolderForAdapterPosition(0) != null }
        // Without the storage permission the tap only asks for READ_EXTERNAL_STORAGE and opens no
        // album.
        cell(0).findViewById<ImageView>(R.id.ivImage).performClick()
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_PICK })

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Finishing with no text and no picture is refused.
        push.v<Button>(R.id.btnComple).performClick()
        assertEquals("内容和图片不能为空", toast())
        cell(0).findViewById<ImageView>(R.id.ivImage).performClick()
        // The picked file is uploaded and its url, under /renren-api/oss/files/, becomes the first
        // entry, so the add cell moves to position 1 and the picture shows its delete mark.
        Launch.pick(activity, Launch.picture())
        waitFor { push.imageChooseAdapter!!.list.size == 1 && grid.findViewHolderForAdapterPosition(1) != null }
        assertTrue(push.imageChooseAdapter!!.list[0].contains("/renren-api/oss/files/"))
        assertTrue(cell(0).findViewById<ImageView>(R.id.ivDel).isShown)

        // A picture alone is still refused; text plus a picture saves the post, shows 发布成功 and
        // returns to the feed, which lists the post first.
        push.v<Button>(R.id.btnComple).performClick()
        assertEquals("内容和图片不能为空", toast())
        push.v<EditText>(R.id.tvContent).setText("今天练腿")
        push.v<Button>(R.id.btnComple).performClick()
        val list = activity.await<FirstTabFragment>().v<RecyclerView>(R.id.recycleView)
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvContent)?.text == "今天练腿" }
        assertEquals("发布成功", toast())
    }

    @Test
    fun pictureGridHoldsNineAndAPictureCanBeRemoved() {
        Launch.serve()
        val activity = Launch.app(loggedIn = true)
        // startForResult opens the publish screen straight from the feed fragment.
        activity.await<FirstTabFragment>().startForResult(FragPushDynamic(), 0)
        val push = activity.await<FragPushDynamic>()
        val grid = push.v<RecyclerView>(R.id.rlRecycleView)
        // Eight urls give nine cells, eight plus the add cell; a ninth url still gives nine, so
        // the add cell drops out once nine are chosen.
        repeat(8) { push.imageChooseAdapter!!.setList("u$it") }
        assertEquals(9, push.imageChooseAdapter!!.itemCount)
        push.imageChooseAdapter!!.setList("u8")
        assertEquals(9, push.imageChooseAdapter!!.itemCount)
        waitFor { grid.findViewHolderForAdapterPosition(0) != null }
        // Deleting the first picture removes u0 and brings the add cell back, which keeps nine
        // cells for eight urls.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivDel).performClick()
        assertEquals(listOf("u1", "u2", "u3", "u4", "u5", "u6", "u7", "u8"), push.imageChooseAdapter!!.list)
        assertEquals(9, push.imageChooseAdapter!!.itemCount)
    }
}
