/*
 * Robolectric tests of the photo, video and document scan screens and of the photo and video copy
 * screens. Each test writes files under external storage, then builds a screen with a "file" extra
 * naming what to scan. It checks the progress popup, the result dialog, the list items and the
 * export button. Export quotas live on the test server's user record: an export lowers the count,
 * and asking for more than is left opens VipActivity. A reflection helper reads private screen
 * fields such as the popup, its view and the checked count. MediaIndex answers the document
 * screens' media queries by walking the storage.
 */
package com.fenlatro.lthfs

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.fenlatro.lthfs.ui.activity.PlayVideoActivity
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.file.*
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.FileUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_photo.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Job 14: the photo, video and document scan screens, their export, and the copy and preview screens. */
class FileScreensTest : AppTest() {

    /**
     * The same account number is signed in by every test here that needs a user.
     */
    private val MOBILE = "13900000014"   // an account of these tests alone
    private val app = RuntimeEnvironment.getApplication()
    private val sd get() = Environment.getExternalStorageDirectory()

    /**
     * Writes size zero bytes, 2048 by default, creating parent folders. Size matters: the 100-byte
     * "tiny.jpg" below is not counted by the scan.
     */
    private fun put(path: String, size: Int = 2048) = File(sd, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /**
     * The "type" extra is put only when a value is given; "file" is always put, even when null.
     */
    private fun <T : Activity> open(cls: Class<T>, file: String?, type: Boolean? = null): T =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("file", file).apply { type?.let { putExtra("type", it) } }).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    private fun Activity.popupShowing() = field<PopupWindow>("mPopupWindow").isShowing

    /**
     * Same measure-and-layout lookup as in the downloads tests. A position without a holder makes
     * the !! throw.
     */
    private fun RecyclerView.item(pos: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The class name of the next started activity, or null when none was started; reading it also
     * removes it from the queue.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** The first video the screen inserts into the gallery (the test resolver numbers inserts from 1). */
    private val galleryVideo = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")

    /**
     * Advances the main looper's clock, so posted and delayed steps up to that time run.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun photoScanShowsProgressAndResultPreviewsAndExportsWithinQuota() {
        val token = signIn(MOBILE)
        // A quota of one photo export for this user.
        server.user(token).upimg_num = 1
        // Four files, of which only a.jpg and b.png are counted: tiny.jpg is too small and c.txt
        // is not an image.
        put("DCIM/Camera/a.jpg"); put("Pictures/b.png"); put("Pictures/tiny.jpg", 100); put("Pictures/c.txt")
        val photo = open(PhotoActivity::class.java, "img")
        waitFor { photo.popupShowing() }
        val pop = photo.field<View>("popview")
        // The popup first shows 90%, and 100% after another 1.5 s. It closes 2 s later, and the
        // result dialog repeats the count of 2.
        assertEquals("90%", pop.findViewById<TextView>(R.id.numTV).text)
        idleFor(1500)
        assertEquals("100%", pop.findViewById<TextView>(R.id.numTV).text)
        assertEquals("已扫描到2张图片", pop.findViewById<TextView>(R.id.content).text)
        idleFor(2000)
        assertFalse(photo.popupShowing())
        assertEquals("已为你扫描到2张图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(2, photo.imgList.adapter!!.itemCount)

        // a tap checks the photo and previews it; only the first one goes without the watermark
        photo.imgList.item(0).performClick()
        val show = shadowOf(photo).nextStartedActivity
        assertTrue(show.getStringExtra("file")!!.contains("a.jpg"))
        val preview = Robolectric.buildActivity(PhotoShowActivity::class.java, show).setup().get()
        // The first preview has one child under the content root, the watermarked one below has
        // two; the extra child is the watermark.
        assertEquals(1, preview.findViewById<ViewGroup>(android.R.id.content).childCount)

        // Waits until the tap above has been counted as one checked item before exporting.
        waitFor { photo.field<Int>("size") == 1 }
        photo.downloadBt.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已导出到相册" }
        // The single export used up the quota of one.
        assertEquals(0, server.user(token).upimg_num)

        photo.imgList.item(1).performClick()
        val marked = Robolectric.buildActivity(PhotoShowActivity::class.java, shadowOf(photo).nextStartedActivity).setup().get()
        assertEquals(2, marked.findViewById<ViewGroup>(android.R.id.content).childCount)
        // two checked against a quota of one: a non-member goes to the membership page
        photo.downloadBt.performClick()
        assertEquals(VipActivity::class.java.name, started(photo))

        // 5000 images take ten steps from 0%, not eleven from below zero (no bar animation runs the clock on)
        val scale = ValueAnimator::class.java.getMethod("setDurationScale", Float::class.java)
        scale.invoke(null, 0f)
        try {
            (1..5000).forEach { put("Pictures/many/$it.jpg") }
            val many = open(PhotoActivity::class.java, "img")
            waitFor { many.popupShowing() }
            // With 5000 images, the first progress shown is 0%.
            assertEquals("0%", many.field<View>("popview").findViewById<TextView>(R.id.numTV).text)
        } finally {
            scale.invoke(null, 1f)
        }
    }

    @Test
    fun photoWithoutLoginAsksToLogInAndAnEmptyScanSaysSo() {
        // No sign-in in this test, so both the tap and the export send the user to LoginActivity.
        put("Pictures/QQ/q.jpg")
        val photo = open(PhotoActivity::class.java, "qqimg")
        waitFor { photo.imgList.adapter!!.itemCount == 1 }
        photo.imgList.item(0).performClick()
        assertEquals(LoginActivity::class.java.name, started(photo))
        photo.downloadBt.performClick()
        assertEquals(LoginActivity::class.java.name, started(photo))

        // Nothing is written where "wxVideo" scans. After 1.5 s the popup has closed, the empty
        // notice is shown and the bottom bar is hidden.
        val empty = open(VideoActivity::class.java, "wxVideo")
        waitFor { empty.popupShowing() }
        idleFor(1500)
        assertFalse(empty.popupShowing())
        assertEquals(View.VISIBLE, empty.no_more.visibility)
        assertEquals(View.GONE, empty.bottomLin.visibility)
    }

    @Test
    fun refusedAllFilesAccessOpensItsSettingsAndScansNothing() {
        // Sets the all-files access op to errored through the shadow, so the screen asks for the
        // permission as it opens.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        put("DCIM/Camera/a.jpg")
        val photo = open(PhotoActivity::class.java, "img")
        val ask = shadowOf(photo).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.action)
        shadowOf(photo).receiveResult(ask, Activity.RESULT_CANCELED, null)
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast())
        // Five seconds later, no scan popup has been shown and the list is still empty, so nothing
        // was scanned.
        idleFor(5000)
        assertFalse(photo.popupShowing())
        assertEquals(0, photo.imgList.adapter!!.itemCount)
    }

    @Test
    fun videoScanPlaysATappedVideoAndExportsWithinQuota() {
        val token = signIn(MOBILE)
        // A quota of one video export.
        server.user(token).upvideo_num = 1
        val clip = put("DingTalk/a.mp4")
        val video = open(VideoActivity::class.java, "ddVideo")
        waitFor { video.popupShowing() }
        // 3.5 s covers the progress and the popup closing, after which the result dialog is up.
        idleFor(3500)
        assertEquals("已为你扫描到1个视频", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        video.imgList.item(0).performClick()
        val play = shadowOf(video).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        assertEquals(clip.path, play.getStringExtra("url"))

        waitFor { video.field<Int>("size") == 1 }
        // Gives the resolver a stream for the first gallery insert, so the export has somewhere to
        // write.
        shadowOf(app.contentResolver).registerOutputStream(galleryVideo, ByteArrayOutputStream())
        video.downloadBt.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已导出到相册" }
        // The export also leaves a copy under dianzi/Video on the storage.
        assertTrue(File(sd, "dianzi/Video/a.mp4").exists())
        assertEquals(0, server.user(token).upvideo_num)
    }

    @Test
    fun documentsListByTypeAndExportWithinQuotaToTheCopyScreen() {
        // Registers MediaIndex under the media authority, so the screen's document queries reach
        // it.
        Robolectric.setupContentProvider(MediaIndex::class.java, MediaStore.AUTHORITY)
        val token = signIn(MOBILE)
        server.user(token).upfile_num = 1
        put("Documents/report.docx"); put("Download/slides.pptx"); put("Download/paper.pdf")
        val doc = open(DocumentActivity::class.java, "word")
        val list = doc.findViewById<RecyclerView>(R.id.recycler)
        // The "word" tab lists only the docx; the wx tab shows the pptx and the qq tab the pdf.
        assertEquals(1, list.adapter!!.itemCount)
        doc.findViewById<View>(R.id.wx).performClick()
        assertEquals("slides.pptx", list.item(0).findViewById<TextView>(R.id.name).text)
        // the pdf tab's file is exported from the screen opened as "word"
        doc.findViewById<View>(R.id.qq).performClick()
        list.item(0).performLongClick()
        assertEquals("暂无实现预览效果", ShadowToast.getTextOfLatestToast())

        list.item(0).performClick()
        waitFor { doc.field<Int>("size") == 1 }
        doc.findViewById<View>(R.id.download).performClick()
        var copy: Intent? = null
        // The intent is kept inside the wait's condition because reading nextStartedActivity
        // removes it from the queue.
        waitFor { shadowOf(doc).nextStartedActivity?.also { copy = it } != null }
        assertEquals(DocumentCopyActivity::class.java.name, copy!!.component!!.className)
        // The "map" extra carries the name the screen was opened with, even though the exported
        // file came from another tab.
        assertEquals("word", copy!!.getStringExtra("map"))
        assertEquals(0, server.user(token).upfile_num)

        // A file already in the copy folder, so the copy screen lists it beside the newly copied
        // pdf: two items.
        put("DaHui/Document/old.docx")
        val copied = Robolectric.buildActivity(DocumentCopyActivity::class.java, copy).setup().get()
        assertTrue(File(sd, "DaHui/Document/paper.pdf").exists())
        assertEquals(2, copied.imgList.adapter!!.itemCount)
    }

    @Test
    fun documentExportWantsASelectionAndQuota() {
        Robolectric.setupContentProvider(MediaIndex::class.java, MediaStore.AUTHORITY)
        // A quota of zero, so once a file is checked the export goes to the membership page.
        server.user(signIn(MOBILE)).upfile_num = 0
        put("Download/paper.pdf")
        val doc = open(DocumentActivity::class.java, "pdf")
        doc.findViewById<View>(R.id.download).performClick()
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())
        doc.findViewById<RecyclerView>(R.id.recycler).item(0).performClick()
        doc.findViewById<View>(R.id.download).performClick()
        assertEquals(VipActivity::class.java.name, started(doc))
    }

    @Test
    fun copyScreensCopyListAndLockPastTheSixthForNonMembers() {
        // Seven file records turned to JSON are passed as the "file" extra. The screen copies each
        // one into DaHui/Photo.
        val photos = (1..7).map { FileUtil.getFileInfoFromFile(put("Pictures/p$it.jpg")) }
        val copy = open(PhotoCopyActivity::class.java, Gson().toJson(photos))
        assertTrue(File(sd, "DaHui/Photo/p7.jpg").exists())
        assertEquals(7, copy.imgList.adapter!!.itemCount)
        // A long press on the seventh row (index 6) opens nothing, while the first row opens the
        // preview.
        copy.imgList.item(6).performLongClick()
        assertNull(started(copy))
        copy.imgList.item(0).performLongClick()
        assertEquals(PhotoShowActivity::class.java.name, started(copy))
        copy.imgList.item(6).performClick()
        // No sign-in here, so the checked seventh photo sends the export to VipActivity.
        copy.downloadBt.performClick()
        assertEquals(VipActivity::class.java.name, started(copy))
        copy.imgList.item(0).performClick()
        copy.downloadBt.performClick()
        assertEquals("已导出到相册", ShadowToast.getTextOfLatestToast())

        val clip = FileUtil.getFileInfoFromFile(put("DCIM/v.mp4"))
        val videos = open(VideoCopyActivity::class.java, Gson().toJson(listOf(clip)))
        val copied = File(sd, "DaHui/Video/v.mp4")
        assertTrue(copied.exists())
        videos.imgList.item(0).performLongClick()
        // A long press plays the copy under DaHui/Video rather than the original.
        assertEquals(copied.path, shadowOf(videos).nextStartedActivity.getStringExtra("url"))
        // the export writes the video into the gallery's video collection
        val gallery = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(galleryVideo, gallery)
        videos.imgList.item(0).performClick()
        videos.downloadBt.performClick()
        // All 2048 bytes written by put reached the gallery stream.
        assertEquals(2048, gallery.size())
    }

    /** The device's media index as DocumentActivity queries it: the files on the storage whose path ends as a LIKE '%…' asks. */
    class MediaIndex : ContentProvider() {
        /**
         * Takes each text after "LIKE '%" up to the closing quote as a suffix. For example, "_data
         * LIKE '%.docx' OR _data LIKE '%.doc'" gives ".docx" and ".doc". Then every file on the
         * storage whose name ends with any of them, ignoring case, becomes a row with only the
         * DATA column. A null selection gives no suffixes and so an empty cursor; projection, args
         * and sort are ignored.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Files.FileColumns.DATA)).apply {
                val ends = Regex("LIKE '%([^']*)'").findAll(selection ?: "").map { it.groupValues[1] }.toList()
                Environment.getExternalStorageDirectory().walk().filter { f -> f.isFile && ends.any { f.name.endsWith(it, true) } }
                    .forEach { addRow(arrayOf(it.path)) }
            }

        /**
         * Returning true lets the provider register. The remaining methods do nothing and report
         * no rows changed.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
