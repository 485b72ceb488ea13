/*
 * Wraps OkHttp for asynchronous GET, form, JSON and multipart upload requests whose results come
 * back through HttpCallBack. Each request method builds a Request, calls OnStart on the caller's
 * thread, then enqueues the call, and OkHttp's callback thread hands the body to onSuccess or a
 * message to OnError. Those two helpers post to a Handler on the main looper, so
 * HttpCallBack.onSuccess and onError run on the main thread, and onSuccess receives the body
 * already parsed as a JSONObject. Most methods share one client configured in init and reached
 * through the lazy companion instance, while the upload methods build their own client.
 */
package com.fenlatro.lthfs.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Description  OkHttp 封装工具类
 */
class OkHttpUtils {
    /**
     * Bound to the main looper so every result posted through it is delivered on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Assigned once in init, so the non-null assertions at each call site hold for any constructed
     * instance.
     */
    private var client: OkHttpClient? = null

    //okHttpClient自始自终只需要一个，并且做全局的配置，所以一般定义为全局变量
    //定义一个okhttpclient对象
    init {
        // Connect, read and write each time out after TIMEOUT milliseconds (30000, so 30 seconds);
        // with retries off, a failed connection is reported once through onFailure instead of
        // being tried on another route.
        client = OkHttpClient.Builder()
            //禁用OkHttp的重试机制。构建OkHttp的时候可以取消重试机制
            .retryOnConnectionFailure(false)
            .connectTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * 自定义封装请求的回调抽象类，方便请求的结果回调
     */
    interface HttpCallBack {
        /**
         * Default is a no-op; it is invoked synchronously on the calling thread before the request
         * is enqueued, unlike onSuccess and onError, which arrive via the main-thread handler.
         */
        fun onstart() {}

        /**
         * 请求成功
         */
        @Throws(JSONException::class)
        abstract fun onSuccess(data: JSONObject)

        /**
         * 请求错误
         */
        abstract fun onError(meg: String?)
    }

    /**
     * @param url      访问链接
     * @param json     json
     * @param headers  请求头
     * @param callBack
     */
    fun postJson(
        url: String, json: String, headers: Map<String, String>?,
        callBack: HttpCallBack
    ) {
        // The string is sent as-is with the companion JSON media type; it is not checked to be
        // valid JSON here.
        val body = RequestBody.create(JSON, json)
        val requestResult = Request.Builder().url(url).post(body)

        //将 headers 逐个添加到请求中
        if (headers != null && headers.isNotEmpty()) {
            val headerkeySet: Set<Map.Entry<String, String>> = headers.entries
            for (entry in headerkeySet) {
                // addHeader appends rather than replaces, so a Connection entry in the map is sent
                // alongside the close value added below.
                requestResult.addHeader(entry.key, entry.value)
            }
        }
        // Connection: close asks the server to drop the connection after this response, so the
        // pooled connection is not reused.
        val request = requestResult.addHeader("Connection", "close").build()

        Logger.v("url", url)
        OnStart(callBack)
        // enqueue returns at once; OkHttp runs the call on its dispatcher thread and invokes one
        // of the two callbacks there.
        client!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The IOException, including a timeout, is dropped and a fixed network-check
                // message is passed instead.
                OnError(callBack, "请检查手机网络")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // string() reads the whole body into memory on the OkHttp thread before the
                    // text is handed to the main thread for parsing.
                    onSuccess(callBack, response.body!!.string())
                } else {
                    // Non-2xx statuses end here with the HTTP reason phrase, so the response body
                    // is not parsed.
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * post提交key value对
     *
     * @param url
     * @param map
     * @param callBack
     */
    fun postMap(url: String, map: Map<String, String>?, callBack: HttpCallBack) {
        //创建一个FormBody，后面可以设置key
        val formBody: RequestBody
        // Pairs are sent as application/x-www-form-urlencoded; a null or empty map posts an empty
        // form.
        val requestBodyBulid = FormBody.Builder()

        //遍历map中所有参数到builder
        if (map != null) {
            for ((key, value) in map) {
                //第一步添加参数首页就是通过builder.add()方法添加键值对
                //它会自动将键值对转为url的编码格式
                requestBodyBulid.add(key, value)
            }
        }

        //第二步构建RequestBody
        formBody = requestBodyBulid.build()

        //第三步 构建Request
        val requestBuilder = Request.Builder().url(url)
            .post(formBody).addHeader("Connection", "close");
        val request = requestBuilder.build();
        OnStart(callBack);
        client!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Unlike the JSON methods, the exception's own message is forwarded, and it may be
                // null.
                OnError(callBack, e.message)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    OnError(callBack, response.message)
                }
            }
        })
    }


    /**
     * Same flow as the headers overload, with only the Connection header set.
     */
    fun postJson(url: String, json: String, callBack: HttpCallBack) {
        //申明json类型为MediaType
        val body = RequestBody.create(JSON, json)


        //post方式提交json数据
        val request = Request.Builder().url(url)
            .post(body).addHeader("Connection", "close").build()
        Logger.v("url", url)
        OnStart(callBack)

        client!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 带 Authorization 头的 get 请求，map 中的参数拼接到 url 上
     * @param url
     * @param map
     * @param callBack
     */
    fun getFileJson(url: String, map: HashMap<String, String>, callBack: HttpCallBack) {
        // Values are URL-encoded, and HashMap order is not fixed. Example: {a=1, b=2} gives
        // "url?a=1&b=2"; an empty map gives "url" once the trailing character is cut.
        var urlComp = "$url?"
        for ((key, value) in map) {
            urlComp += "$key=${URLEncoder.encode(value, "UTF-8")}&"
        }
        urlComp = urlComp.substring(0, urlComp.length - 1)
        // If getSdkToken returns null, Kotlin's toString sends the text null as the Authorization
        // value; no Connection: close is added for this GET.
        val request = Request.Builder().url(urlComp)
            .addHeader("Authorization", SaveUtil.getSdkToken().toString()).build()
        // Only the base url is logged, without the query string.
        Logger.v("url", url)
        OnStart(callBack)
        client!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("TAG", "验证码 +++++++++++++++$e")
                OnError(callBack, "请检查手机网络")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 带 Authorization 头上传文件
     * @param url
     * @param map
     * @param callBack
     */
    fun uploadFileHeader(
        url: String,
        map: HashMap<String, String>?, fileName: String, file: File,
        callBack: HttpCallBack
    ) {

//MediaType 里面是上传的文件类型。
        val client = OkHttpClient()
        //创建RequestBody
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "file", fileName,
                RequestBody.create(SaveUtil.getSdkOkHttp()?.toMediaTypeOrNull(), file)
            )
        //遍历map中所有参数到builder
        if (map != null) {
            // The file part above takes its type from SaveUtil.getSdkOkHttp() via
            // toMediaTypeOrNull, which yields null for a null or unparsable string and leaves the
            // part untyped; map entries are appended after it as text fields.
            for ((k, v) in map) {
                requestBody.addFormDataPart(k, v)
            }
        }
// 创建Request
        val requestBodyBuild = requestBody.build()
        val request = Request.Builder().url(url)
            .post(requestBodyBuild)
            .addHeader("Authorization", SaveUtil.getSdkToken().toString()).build()
        Logger.v("url", url)
        OnStart(callBack)

        // This local client uses OkHttp defaults, so the TIMEOUT settings and disabled retry of
        // the shared client do not apply to uploads.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 上传文件
     *
     * @param url
     * @param map
     * @param file     上传的文件
     * @param callBack
     */
    fun uploadFile(
        url: String, map: HashMap<String, String>?, file: File,
        callBack: HttpCallBack
    ) {
//MediaType 里面是上传的文件类型。
        val client = OkHttpClient()
        //创建RequestBody
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "long_link", "file.mp4",
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            )
            .addFormDataPart(
                "token",
                SaveUtil.getToken() ?: "YOUR_DEFAULT_TOKEN"
            )
        //遍历map中所有参数到builder
        if (map != null) {
            // The file part is named long_link with filename file.mp4 whatever the File is, and
            // token falls back to a fixed literal when SaveUtil.getToken() returns null; map
            // entries come after both.
            for ((k, v) in map) {
                requestBody.addFormDataPart(k, v)
            }
        }
// 创建Request
        val requestBodyBuild = requestBody.build()
        val request = Request.Builder().url(url)
            .post(requestBodyBuild).build()
        Logger.v("url", url)
        OnStart(callBack)

        // Uses the per-call client built above, with OkHttp defaults, and sends no Authorization
        // or Connection header.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OnError(callBack, "请检查手机网络")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * get请求，map 中的参数拼接到 url 上
     *
     * @param url
     * @param map      请求参数
     * @param callBack
     */
    fun getJson(url: String, map: HashMap<String, String>, callBack: HttpCallBack) {
        // Shadows the parameter so the query string can be appended in place.
        var url = url

        url = "$url?"
        for ((key, value) in map) {
            url += "$key=${URLEncoder.encode(value, "UTF-8")}&"
        }
        // Same query building as getFileJson: values encoded, and the last '&' or the lone '?' is
        // removed.
        url = url.substring(0, url.length - 1)

        val request = Request.Builder().url(url)
            .addHeader("Connection", "close").build()
        OnStart(callBack)
        client!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("TAG", "验证码 +++++++++++++++$e")
                OnError(callBack, "请检查手机网络")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {


                if (response.isSuccessful) {
                    onSuccess(callBack, response.body!!.string())
                } else {
                    OnError(callBack, response.message)
                }
            }
        })
    }

    /**
     * 开始请求
     *
     * @param callBack
     */
    fun OnStart(callBack: HttpCallBack?) {
        // A null callback silently drops all notifications; the same check guards onSuccess and
        // OnError.
        if (callBack != null) {
            callBack.onstart()
        }
    }

    /**
     * 请求成功
     *
     * @param callBack
     * @param data
     */
    fun onSuccess(callBack: HttpCallBack?, data: String) {
        if (callBack != null) {
            // Parsing and the callback both run on the main thread. A malformed body goes to
            // onError; a JSONException from onSuccess lands in the catch.
            handler.post {
                try {
                    val jsonObject = try {
                        JSONObject(data)
                    } catch (e: JSONException) {
                        callBack.onError(e.message)
                        return@post
                    }
                    Logger.d(
                        "http",
                        jsonObject.toString()
                    )
                    // The callback has already run by the time the fields below are read.
                    callBack.onSuccess(jsonObject)
                    // getString throws JSONException when message or errorCode is absent; the
                    // catch below only prints it, so onError is not called for a body that already
                    // reached onSuccess.
                    val message = jsonObject.getString("message")
                    val code = jsonObject.getString("errorCode")
                    // optBoolean yields false rather than throwing when state is missing.
                    val state = jsonObject.optBoolean("state")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 请求错误
     *
     * @param callBack
     * @param msg
     */
    fun OnError(callBack: HttpCallBack?, msg: String?) {
        if (callBack != null) {
            // Posted so onError runs on the main thread when this is called from OkHttp's callback
            // thread.
            handler.post { callBack.onError(msg) }
        }
    }

    companion object {
        //超时时长 - 毫秒
        val TIMEOUT = 30000

        //请求类型
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        //OkHttpClient 是个重量级的类，应该尽可能地重复使用
        @get:JvmName("instanceProperty")
        val instance: OkHttpUtils by lazy {
            // lazy uses synchronized initialization by default, so concurrent first accesses still
            // create a single OkHttpUtils.
            OkHttpUtils()
        }

        /**
         * The property getter would also compile to getInstance on the JVM; the JvmName on the
         * getter avoids that signature clash, and both return the same lazily created object.
         */
        fun getInstance() = instance
    }
}
