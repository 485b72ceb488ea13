package com.fenlatro.lthfs

import android.os.Looper
import com.fenlatro.lthfs.utils.MySharedPreferences
import com.fenlatro.lthfs.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Base of the app's tests: the stub server on the app's configured port, a clean settings file. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy {
            // Another test run on this machine holds the port until its JVM ends: wait for it.
            var started: StubServer? = null
            var tries = 0
            while (started == null) try {
                started = StubServer.start(StubServer.DEFAULT_PORT)
            } catch (e: java.net.BindException) {
                if (++tries > 900) throw e
                Thread.sleep(1000)
            }
            started!!
        }
    }

    @Before
    fun cleanSettings() {
        server
        // SaveUtil keeps the settings of the first test's application: empty them for each test.
        val util = SaveUtil::class.java.getDeclaredField("sharedPreferencesUtil").apply { isAccessible = true }.get(SaveUtil)
        val sp = MySharedPreferences.SharedPreferencesUtil::class.java.getDeclaredField("sp").apply { isAccessible = true }.get(util)
        (sp as android.content.SharedPreferences).edit().clear().commit()
    }

    /** The stub server's seed records of [kind]; a test may change them while it runs. */
    @Suppress("UNCHECKED_CAST")
    fun seed(kind: String) = synchronized(server) {
        (StubServer::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(server) as Map<String, List<MutableMap<String, String>>>)[kind]!!
    }

    /** Runs the main looper until [done] holds (OkHttp answers on its own thread, then posts). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Lets requests that change nothing visible come back: runs the main looper for half a second. */
    fun settle() = repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** Signs the helpdesk chat client in or out, as the app's login and sign-out do. */
    fun chatLogin(signedIn: Boolean) {
        if (!signedIn) return ChatClient.getInstance().logout(true, null)
        ChatClient.getInstance().login("user", "pw", object : Callback {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String?) {}
            override fun onProgress(progress: Int, status: String?) {}
        })
    }

    /** Signs [mobile] in at the stub server with its SMS code, as LoginActivity does; stores and returns the token. */
    fun signIn(mobile: String = "13800000000"): String {
        val http = OkHttpClient()
        val base = "http://127.0.0.1:${StubServer.DEFAULT_PORT}/"
        val msgId = JSONObject(http.newCall(Request.Builder().url("${base}requestValidation?mobile=$mobile").build()).execute().body!!.string()).getString("msg_id")
        val body = JSONObject(mapOf("mobile" to mobile, "msg_id" to msgId, "code" to server.lastCode(mobile))).toString()
        val answer = http.newCall(Request.Builder().url("${base}requestLoginValidation").post(body.toRequestBody("application/json".toMediaType())).build()).execute()
        val token = JSONObject(answer.body!!.string()).getString("token")
        SaveUtil.token = token
        return token
    }
}
