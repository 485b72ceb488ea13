/*
 * Shows the user's download list from the server in a swipe-to-delete list and opens downloaded
 * files from local storage. getList posts the saved token and puts the returned rows into the
 * shared adapter. It runs on every onResume and on pull-to-refresh or load-more, and it stops both
 * refresh indicators whether the call succeeds or fails. Deleting a row removes it locally and
 * posts its id, and a server status of 1 reloads the list. The layout listener asks for storage
 * permission and then picks a viewer by file extension, while the item listener opens a share
 * dialog.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Environment
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.base.BaseFragment
import com.fenlatro.lthfs.bean.DownloadListBean
import com.fenlatro.lthfs.bean.PublicBean
import com.fenlatro.lthfs.bean.UploadVideoResponse
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.PlayVideoActivity
import com.fenlatro.lthfs.ui.activity.file.ZipShowActivity
import com.fenlatro.lthfs.ui.adapter.Home2Adapter
import com.fenlatro.lthfs.ui.view.ShareDialog
import com.fenlatro.lthfs.ui.view.SlideRecyclerView
import com.fenlatro.lthfs.utils.BooleanUtil
import com.fenlatro.lthfs.utils.FileUtil
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.ZipUtils
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.rain.crow.PhotoPick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import java.io.File
import java.io.IOException

class Home2Fragment : BaseFragment() {

    companion object {
        fun newInstance() = Home2Fragment()
    }
    private val recommendList: MutableList<PublicBean> = mutableListOf()
    /**
     * The single adapter instance is shared by initView's listeners, getList and the delete flow,
     * so each list update goes through setList on this object.
     */
    private var mAdapter = Home2Adapter()

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun layoutId() = R.layout.layout_home_2

    override fun initData() {
    }

    override fun start() {
    }

    /**
     * Reloading on every resume picks up changes made while another screen, such as the viewer
     * activities started here, was in front.
     */
    override fun onResume() {
        super.onResume()
        getList()
    }

    @SuppressLint("SimpleDateFormat", "CheckResult")
    override fun initView() {
        view?.findViewById<SlideRecyclerView>(R.id.recyList)!!.layoutManager = LinearLayoutManager(context)
        view?.findViewById<SlideRecyclerView>(R.id.recyList)!!.adapter = mAdapter
        view?.findViewById<SlideRecyclerView>(R.id.recyList)!!.adapter = mAdapter
        // Refresh and load-more call the same getList, which sends only the token and no page
        // value, so both replace the whole list with the server's full answer.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            getList()
        }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener {
            getList()
        }
        mAdapter.setOnDeleteClickListener(object : Home2Adapter.OnDeleteClickLister {
            @SuppressLint("NotifyDataSetChanged")
            override fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean) {
                this@Home2Fragment.view?.findViewById<SlideRecyclerView>(R.id.recyList)!!.closeMenu()
                downloadDel(item.id)
                // The row leaves the adapter before the server answers. downloadDel reloads only
                // on status 1, so after an error or another status the row stays hidden until the
                // next getList.
                mAdapter.remove(position)

            }
        })
        mAdapter.setOnLayoutListener(object : Home2Adapter.OnLayoutListener {
            @SuppressLint("CheckResult")
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {


                // Permission is requested again on each click, and the file is opened only from
                // the granted callback.
                XXPermissions.with(context)
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")

                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            // Work goes ahead only when all requested permissions were granted; a
                            // partial grant does nothing here.
                            if (all) {
                                var title = item.title
                                // The folder name is everything before the last dot and the type
                                // everything after it. For example, "a.b.zip" gives folder "a.b"
                                // and type "zip"; a title with no dot is both.
                                var fileName = title.substringBeforeLast(".")
                                // With title "plan.zip", mPath becomes
                                // "<storage>/baihui/down/plan/" and zipPath becomes
                                // "<storage>/baihui/down/plan.zip".
                                val mPath =
                                    Environment.getExternalStorageDirectory().path + "/baihui/down/" + fileName + "/"
                                var zipPath =
                                    Environment.getExternalStorageDirectory().path + "/baihui/down/" + item.title
                                // The match below is case-sensitive, so "clip.MP4" gives type
                                // "MP4" and goes to the else branch instead of the video player.
                                var type = title.substringAfterLast(".")

                                Log.d(TAG, "onItemClick: ++++++++++++" + BooleanUtil.isFileExit(item.title))
                                Log.d(TAG, "initView: +++++++++++++++++" + zipPath)
                                Log.d(TAG, "initView: +++++++++++++++++" + fileName)
                                Log.d(TAG, "initView: +++++++++++++++++" + mPath)
                                // The title comes from the server, so both built paths must
                                // resolve inside the download folder before anything is opened or
                                // extracted. This rejects a title like "../x.zip".
                                if (isInsideDownloadDir(zipPath) && isInsideDownloadDir(mPath) &&
                                    BooleanUtil.isFileExit(item.title)) {
                                    when (type) {

                                        "zip" -> {
                                            // Extract only when the unpacked folder is not there yet
                                            if (!BooleanUtil.isFileExit(fileName)) {
                                                // An IOException is only logged, and ZipShowActivity
                                                // is still started with mPath, whatever the
                                                // extraction left there.
                                                try {
                                                    Log.d("FileLookLog", "++++++++++++++正在解压...")
                                                    ZipUtils.unzipFile(zipPath, mPath)
                                                    Log.d("FileLookLog", "+++++++解压完成$")
                                                } catch (e: IOException) {
                                                    e.printStackTrace()
                                                    Log.d("FileLookLog", "+++++++解压出错$e")
                                                }
                                            }
                                            val intents = Intent(activity, ZipShowActivity::class.java)
                                            intents.putExtra("path", mPath)
                                            startActivity(intents)

                                        }
                                        "dwg", "dxf", "dwf" -> {
                                            // CAD files get the same FileUtil call as the else
                                            // branch, passing the archive-style path of the file
                                            // itself.
                                            FileUtil.openFileByPath(activity, zipPath)
                                        }
                                        "wmv", "avi", "mp4", "mov", "flv", "mkv", "m4v" -> {

                                            // The local file path goes under the "url" extra, so
                                            // PlayVideoActivity receives a file path here and not
                                            // a network address.
                                            val intents = Intent(activity, PlayVideoActivity::class.java)
                                            intents.putExtra("url", zipPath)
                                            startActivity(intents)

                                        }
                                        else -> {
                                            FileUtil.openFileByPath(activity, zipPath)
                                        }
                                    }
                                } else {
                                    toast(this@Home2Fragment, "本地文件不存在")
                                }
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            // When never is true the user is sent to the app's system permission
                            // page; otherwise only a toast is shown and the next click asks again.
                            if (never) {
                                PhotoPick.toast("请打开存储权限")
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(context, permissions)
                            } else {
                                PhotoPick.toast("请打开存储权限")
                                Log.d("TAG", "onDenied: +++++++++++" + 1)
                            }
                        }
                    })


            }
        })
        mAdapter.setOnItemClickListener(object : Home2Adapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                // The host activity must be a BaseActivity or this cast throws. The dialog gets
                // the item's remote url and title.
                val dialog = ShareDialog(activity as BaseActivity)
                dialog.builder(item.url, item.title, "", true).show()
            }
        })
    }

    fun getList() {


        // Without a saved token no request is sent, and the list keeps whatever rows it already
        // has.
        if (SaveUtil.getToken() != null) {
            val json = JSONObject()
            json.put("token", SaveUtil.getToken())
            Logger.d("test", "下载列表 json:$json")
            OkHttpUtils.instance.postJson(ApiConfig.downloadList, json.toString(), object :
                OkHttpUtils.HttpCallBack {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "下载列表 data:$data")
                    // The whole response is parsed into DownloadListBean, and its data list
                    // replaces the adapter contents whatever bean.status holds.
                    val bean = Gson().fromJson(data.toString(), DownloadListBean::class.java)
                    Log.d(TAG, "onSuccess: +++++++++++" + bean.status)

                    mAdapter.setList(bean.data)
                    mAdapter.notifyDataSetChanged()
                    // Safe calls are used because the response can arrive after the fragment's
                    // view is gone. In that case only the adapter is updated.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "下载列表 meg:$meg")
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }

            })
        }
    }

    /**
     * Both paths are canonicalized, which resolves "..", so a target counts as inside only if it
     * equals the base folder or starts with the base plus a separator. For example,
     * "<storage>/baihui/down/../x" resolves outside, and "<storage>/baihui/download/x" fails
     * because the separator is required.
     */
    private fun isInsideDownloadDir(path: String): Boolean {
        return try {
            val base = File(Environment.getExternalStorageDirectory(), "baihui/down").canonicalPath
            val target = File(path).canonicalPath
            target == base || target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * The loading indicator is shown only when a request is actually sent, and both callbacks hide
     * it.
     */
    fun downloadDel(id: Int) {
        if (SaveUtil.getToken() != null) {
            showLoading(activity)

            val json = JSONObject()
            json.put("id", id)
            json.put("token", SaveUtil.getToken())
            Logger.d("test", "删除++++++++++++++++ json:$json")
            OkHttpUtils.instance.postJson(ApiConfig.downloadDel, json.toString(), object :
                OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    hideLoading()
                    Logger.d("test", "删除+++++++++++++++ data:$data")
                    val bean = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                    // Only status 1 refreshes the list; any other status leaves the locally
                    // removed row out until the next reload.
                    if (bean.status == 1) {
                        getList()
                    }
                }

                override fun onError(meg: String?) {
                    hideLoading()
                    Logger.d("test", "删除+++++++++++++++ meg:$meg")
                }

            })
        }
    }
}
