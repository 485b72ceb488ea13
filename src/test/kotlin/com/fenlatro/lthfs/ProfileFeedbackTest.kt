/*
 * Tests the profile screens and the feedback form. InformationActivity shows the server's name and
 * phone, and EditNameActivity saves a new name to the server. FeedbackActivity changes its title,
 * checks and closing toast with SaveUtil.examine, and fills picture slots from the photo picker
 * once storage and camera permissions are granted. Follow-on screens are built from the intent the
 * previous screen started, so their extras carry over. tapSlot idles the looper before and after
 * the click so the list has bound its holders and the click's results have run.
 */
package com.fenlatro.lthfs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.ui.activity.FeedbackActivity
import com.fenlatro.lthfs.ui.activity.home.EditNameActivity
import com.fenlatro.lthfs.ui.activity.home.InformationActivity
import com.fenlatro.lthfs.utils.SaveUtil
import com.hjq.permissions.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ProfileFeedbackTest : AppTest() {

    /**
     * T is inferred from the call site's type argument; a view of another type throws
     * ClassCastException where it is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    private fun tapSlot(fb: FeedbackActivity, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        fb.v<RecyclerView>(R.id.pictureList).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun profileShownAndRenameSavedOnServer() {
        val token = signIn("13900050001")
        val info = Robolectric.buildActivity(InformationActivity::class.java).setup()
        val name = info.get().v<TextView>(R.id.tvName)
        // A new user's default name is "用户" plus the last four digits of the mobile: 13900050001
        // gives "用户0001".
        waitFor { name.text.toString() == "用户0001" }
        assertEquals("13900050001", info.get().v<TextView>(R.id.tvPhone).text.toString())

        info.get().v<View>(R.id.setName).performClick()
        val edit = Robolectric.buildActivity(EditNameActivity::class.java, shadowOf(info.get()).nextStartedActivity).setup().get()
        edit.v<EditText>(R.id.etName).setText("小明")
        edit.v<View>(R.id.btSave).performClick()
        waitFor { edit.isFinishing }
        assertEquals("小明", server.user(token).name)
        // The name shown is read again from the server on resume, so the rename appears only after
        // this pause and resume.
        info.pause().resume()
        waitFor { name.text.toString() == "小明" }
    }

    @Test
    fun emptyNameRefusedAndSignedOutProfileStaysBlank() {
        val token = signIn("13900050002")
        val edit = Robolectric.buildActivity(EditNameActivity::class.java).setup().get()
        // A single space is refused like an empty name: the toast shows, the screen stays open and
        // the server keeps "用户0002".
        edit.v<EditText>(R.id.etName).setText(" ")
        edit.v<View>(R.id.btSave).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "昵称不能为空" }
        assertFalse(edit.isFinishing)
        assertEquals("用户0002", server.user(token).name)

        // With an empty token the profile does not load, and both fields stay blank.
        SaveUtil.token = ""
        val info = Robolectric.buildActivity(InformationActivity::class.java).setup().get()
        settle()
        assertEquals("", info.v<TextView>(R.id.tvName).text.toString())
        assertEquals("", info.v<TextView>(R.id.tvPhone).text.toString())
    }

    @Test
    fun feedbackTitleFollowsAuditStateAndSubmitCloses() {
        // Each triple is the examine flag, the expected title and the toast shown after a good
        // submit. When the flag is true the service text is hidden and missing fields are reported
        // one by one; when it is false "申诉退款" is shown with the service text.
        for ((audit, title, done) in listOf(Triple(true, "意见反馈", "谢谢你的反馈"), Triple(false, "申诉退款", "申诉成功"))) {
            SaveUtil.examine = audit
            val info = Robolectric.buildActivity(InformationActivity::class.java).setup().get()
            assertEquals(title, info.v<TextView>(R.id.feedBackTv).text.toString())
            info.v<View>(R.id.feedBack).performClick()
            val fb = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
            assertEquals(title, fb.v<TextView>(R.id.toolbar_title).text.toString())
            assertEquals(if (audit) View.GONE else View.VISIBLE, fb.v<View>(R.id.serviceTV).visibility)
            if (audit) {  // an empty field is asked for, the screen stays
                fb.v<View>(R.id.download).performClick()
                assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast())
                fb.v<EditText>(R.id.editText).setText("打不开文件")
                fb.v<View>(R.id.download).performClick()
                assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
                assertFalse(fb.isFinishing)
            }
            fb.v<EditText>(R.id.editText).setText("打不开文件")
            fb.v<EditText>(R.id.phone_edit).setText("13900050003")
            fb.v<View>(R.id.download).performClick()
            assertEquals(done, ShadowToast.getTextOfLatestToast())
            assertTrue(fb.isFinishing)
        }
    }

    @Test
    fun grantedPermissionsOpenThePickerAndPickedPhotosFillTheSlots() {
        // Both permissions are granted beforehand so the first tap goes straight to the photo
        // picker instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.MANAGE_EXTERNAL_STORAGE, Permission.CAMERA)
        val photo = File(Environment.getExternalStorageDirectory(), "shot.png")
        // A real 8 by 8 PNG is written so the picked Uri points at an existing file; the test then
        // expects fb.picture[0] to be a path to a file.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val fb = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

        tapSlot(fb, 0)
        val pick = shadowOf(fb).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.action)
        // receiveResult stands in for the picker's answer and hands the activity the photo's file
        // Uri with RESULT_OK.
        shadowOf(fb).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, fb.picture.size)
        assertTrue(File(fb.picture[0]).isFile)
        // One picture plus the add slot gives two items.
        assertEquals(2, fb.feedbackAdapter!!.itemCount)

        tapSlot(fb, 0)  // a picture already there: no picker
        assertNull(shadowOf(fb).nextStartedActivityForResult)
        tapSlot(fb, 1)  // the add slot: at most 3 more
        // With one picture already in, the picker is asked for at most 3 more.
        assertEquals(3, shadowOf(fb).nextStartedActivityForResult.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
    }

    @Test
    fun deniedPermissionsToastAndPermanentDenialOpensTheAppSettings() {
        val fb = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        for (never in listOf(false, true)) {
            // The loop runs twice. With never false the rationale flag is true, which counts as an
            // ordinary denial. With never true it is false, which counts as a permanent denial,
            // and only then must the app-details settings screen be opened.
            shadowOf(fb.packageManager).setShouldShowRequestPermissionRationale(Permission.CAMERA, !never)
            tapSlot(fb, 0)  // all-files access is on here: only the camera is asked
            val ask = shadowOf(fb).nextStartedActivityForResult
            // The result imitates the system permission request with the camera denied, using the
            // platform's request-permissions extras.
            shadowOf(fb).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Permission.CAMERA))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("请打开存储和相机权限", ShadowToast.getTextOfLatestToast())
            assertEquals(never, shadowOf(fb).peekNextStartedActivity().action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            assertEquals(0, fb.picture.size)
        }
    }
}
