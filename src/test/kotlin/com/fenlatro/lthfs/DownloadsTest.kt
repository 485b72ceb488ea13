/*
 * Robolectric tests of the home screen's downloads list. Each test writes files into the storage's
 * baihui/down folder and signs in its own mobile number, so the test server's download titles line
 * up with those files. The tests then click, share, swipe and delete rows and inspect the intents
 * the activities start. Row views exist only after the RecyclerView is forced through a 1080x1920
 * measure and layout, which both row helpers do on every call. Between tests, the FileProvider
 * root cache is emptied so each test's new storage folder is used.
 */
package com.fenlatro.lthfs

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.ui.activity.PlayVideoActivity
import com.fenlatro.lthfs.ui.activity.file.ZipShowActivity
import com.fenlatro.lthfs.ui.activity.home.Home2Fragment
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class DownloadsTest : AppTest() {

    /**
     * Runs before every test. It reaches the private static field by reflection and empties it, so
     * FileProvider works out its roots again from the current test's storage directory.
     */
    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps the roots of the first test's storage folder in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * A getter, not a stored value, so it follows the external storage directory of whichever test
     * is running. mkdirs on each access makes sure the folder exists before files are written into
     * it.
     */
    private val down get() = File(Environment.getExternalStorageDirectory(), "baihui/down").apply { mkdirs() }

    private fun zip(name: String, vararg entries: String) = ZipOutputStream(File(down, name).outputStream()).use { z ->
        entries.forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()); z.closeEntry() }
    }

    /** Signs a fresh user in (the seed's two downloads), opens home on page 0 and waits for the list. */
    private fun home(mobile: String): Pair<HomeActivity, RecyclerView> {
        signIn(mobile)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // single() fails unless home hosts exactly one Home2Fragment.
        val list = home.supportFragmentManager.fragments.filterIsInstance<Home2Fragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyList)
        waitFor { list.adapter!!.itemCount == 2 }
        // Drops the intents started during setup, so later nextStartedActivity calls see only what
        // the clicks start.
        shadowOf(home).clearNextStartedActivities()
        return home to list
    }

    /**
     * The measure and layout are repeated on every call so that view holders exist for the current
     * items. A position whose row falls outside the 1920-pixel height has no holder, and the !!
     * throws.
     */
    private fun RecyclerView.row(pos: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Reads the text of the given view id from every row in adapter order; it defaults to the row
     * title.
     */
    private fun RecyclerView.titles(id: Int = R.id.title) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun downloadsListOpenShareAndDelete() {
        // Three entries, one of them nested in a folder, to check that nested files are listed
        // too.
        zip("使用手册.zip", "说明.txt", "clip.mp4", "img/cover.jpg")
        File(down, "恢复教程.mp4").writeText("video")
        val (home, list) = home("13900000301")
        // The archive comes first in the list, so row 0 is the zip and row 1 the video in this
        // test.
        assertEquals(listOf("使用手册.zip", "恢复教程.mp4"), list.titles())

        // zip: unpacked beside it, then listed in ZipShowActivity
        list.row(0).findViewById<View>(R.id.content).performClick()
        val toZip = shadowOf(home).nextStartedActivity
        assertEquals(ZipShowActivity::class.java.name, toZip.component!!.className)
        val dir = File(down, "使用手册")
        // Canonical paths are compared so that differing path spellings of the same folder still
        // match. The unpacked folder is the archive's title without ".zip".
        assertEquals(File(toZip.getStringExtra("path")!!).canonicalPath, dir.canonicalPath)
        assertEquals("clip.mp4", File(dir, "clip.mp4").readText())
        val zipShow = Robolectric.buildActivity(ZipShowActivity::class.java, toZip).setup().get()
        val files = zipShow.findViewById<RecyclerView>(R.id.recyList)
        val names = files.titles(R.id.name)
        // Compared as a set because the screen's order is not fixed here. The nested entry is
        // shown by its bare file name.
        assertEquals(setOf("说明.txt", "clip.mp4", "cover.jpg"), names.toSet())
        // an entry inside a folder opens too
        files.row(names.indexOf("cover.jpg")).performClick()
        // The image is opened with its MIME type taken from the ".jpg" extension.
        assertEquals("image/jpeg", shadowOf(zipShow).nextStartedActivity.type)
        // a video in the archive is played here, and only here
        files.row(names.indexOf("clip.mp4")).performClick()
        assertEquals(File(dir, "clip.mp4").path, shadowOf(zipShow).nextStartedActivity.getStringExtra("url"))
        // Nothing beyond the one player launch was started.
        assertNull(shadowOf(zipShow).nextStartedActivity)

        // video: PlayVideoActivity with its path, and no other app
        list.row(1).findViewById<View>(R.id.content).performClick()
        val play = shadowOf(home).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        // The player receives the plain file path of the downloaded video in its "url" extra.
        assertEquals(File(down, "恢复教程.mp4").path, play.getStringExtra("url"))
        assertNull(shadowOf(home).nextStartedActivity)

        // share: the system sheet with the title and the server's link
        list.row(1).findViewById<View>(R.id.share).performClick()
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The chooser wraps a send intent whose text is the title, a newline, then a link on the
        // local test server. The text is also the assertion's message on failure.
        assertTrue(text, text.startsWith("恢复教程.mp4\nhttp://127.0.0.1:8787/download/"))

        // swipe-delete: a left drag opens the row's delete button; the row goes at once, the server
        // drops it, and the list reloads (showing what the server holds now)
        val user = server.user("13900000301")
        // Added on the server before the delete, so the reload that follows the delete brings this
        // title in.
        user.downloads.add(mapOf("id" to "7", "title" to "新到.pdf"))
        val row = list.row(0)
        // Touches start at x=500 and move left to 300, then 100, a 400-pixel drag at y=28, which
        // lies inside the first row.
        listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEach { (action, x) -> list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 28f, 0)) }
        val delete = row.findViewById<View>(R.id.delete)
        assertTrue(delete.width > 0)
        // A scroll equal to the button's width means the row has slid fully open.
        assertEquals(delete.width, row.scrollX)
        delete.performClick()
        assertEquals(0, row.scrollX)
        // The deleted row is removed from the list at once, before the server answers.
        assertEquals(listOf("恢复教程.mp4"), list.titles())
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("恢复教程.mp4", "新到.pdf"), list.titles())
        // The server now holds only id "2" from the seed plus the added "7", so the deleted
        // archive's entry is gone there.
        assertEquals(listOf("2", "7"), user.downloads.map { it["id"] })
    }

    @Test
    fun openingChecksTheLocalFileAndItsPlace() {
        // A fresh user with no files written, so both seed rows point at missing files.
        val (home, list) = home("13900000302")
        // nothing on the storage yet
        list.row(1).findViewById<View>(R.id.content).performClick()
        assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        // a title that climbs out of the downloads folder is refused though the file exists
        val user = server.user("13900000302")
        user.downloads.add(mapOf("id" to "9", "title" to "../外部.pdf"))
        File(down.parentFile, "外部.pdf").writeText("x")
        File(down, "报告.pdf").writeText("x")
        user.downloads.add(mapOf("id" to "8", "title" to "报告.pdf"))
        File(down, "说明书").writeText("x")
        user.downloads.add(mapOf("id" to "10", "title" to "说明书"))
        File(down, "课程.v2.mp4").writeText("x")
        user.downloads.add(mapOf("id" to "11", "title" to "课程.v2.mp4"))
        // pull to refresh
        home.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // The two seed items plus the four added ones; rows follow the order they were added: 9,
        // 8, 10, 11 at rows 2 to 5.
        waitFor { list.adapter!!.itemCount == 6 }
        // Clears the earlier toast so the check below can only pass on a new one.
        ShadowToast.reset()
        list.row(2).findViewById<View>(R.id.content).performClick()
        assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        // another type goes to other apps through the FileProvider only
        list.row(3).findViewById<View>(R.id.content).performClick()
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The read grant on the content URI is what lets the other app open the file.
        assertTrue((view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0)
        assertNull(shadowOf(home).nextStartedActivity)
        // a title with no dot goes to other apps too; one with more dots is typed by its last
        list.row(4).findViewById<View>(R.id.content).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
        list.row(5).findViewById<View>(R.id.content).performClick()
        // "课程.v2.mp4" is typed by "mp4" after its last dot, so it goes to the in-app player.
        assertEquals(PlayVideoActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // an archive already unpacked is not unpacked again
        zip("使用手册.zip", "新.txt")
        File(down, "使用手册").mkdirs()
        File(down, "使用手册/旧.txt").writeText("old")
        list.row(0).findViewById<View>(R.id.content).performClick()
        assertEquals(ZipShowActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertFalse(File(down, "使用手册/新.txt").exists())
    }

    @Test
    fun deniedStorageOpensNothing() {
        File(down, "恢复教程.mp4").writeText("video")
        val app = RuntimeEnvironment.getApplication()
        // Turns off all-files access for the app through its app op, so opening a file first asks
        // for the permission.
        app.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        val (home, list) = home("13900000303")
        list.row(1).findViewById<View>(R.id.content).performClick()
        // Runs the work the click posted to the main looper, which starts the settings screen.
        shadowOf(Looper.getMainLooper()).idle()
        val ask = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.action)
        // A cancelled settings screen ends with the toast and no file opened.
        shadowOf(home).receiveResult(ask, Activity.RESULT_CANCELED, null)
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
