/*
 * Lists the files under the folder path passed in the intent, turns each into a FileInfo and shows
 * them in a list through ZipShowAdapter. Tapping a row picks a handler by file extension: video
 * extensions open PlayVideoActivity, and every other file goes to FileUtil.openFileByPath.
 */
package com.fenlatro.lthfs.ui.activity.file

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.FileInfo
import com.fenlatro.lthfs.ui.activity.PlayVideoActivity
import com.fenlatro.lthfs.ui.adapter.ZipShowAdapter
import com.fenlatro.lthfs.utils.BooleanUtil
import com.fenlatro.lthfs.utils.FileUtil

import kotlinx.android.synthetic.main.activity_zip_show.*

import java.io.File

class ZipShowActivity : BaseActivity() {

    private lateinit var path: String

    private val mAdapter = ZipShowAdapter()

    /**
     * Backing list for the adapter, filled once in initView from the names under path.
     */
    private val fileInfo = arrayListOf<FileInfo>()

    override fun layoutId(): Int {
        return R.layout.activity_zip_show
    }

    override fun initView() {
        setTop("文件显示")
        val intent = intent
        if (intent != null) {
            // If the extra is absent, getStringExtra gives null and toString() turns it into the
            // text "null", so path is always initialised.
            path = intent.getStringExtra("path").toString()
            val filesAllName = BooleanUtil.getFilesAllName(path)
            Log.d(TAG, "initView: ++++++++++++++$filesAllName")
            // An empty result leaves fileInfo empty, so the list shows no rows.
            if (filesAllName.isNotEmpty()) {
                for (i in filesAllName.indices) {
                    val fileInfos = FileUtil.getFileInfoFromFile(File(filesAllName[i]))
                    fileInfo.add(fileInfos)
                }
            }
        }
        recyList.layoutManager = LinearLayoutManager(this)
        recyList.adapter = mAdapter
        // Called only after the loop, so the adapter receives the fully built list.
        mAdapter.setList(fileInfo)
        recyList.adapter = mAdapter
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View, item: FileInfo) {
                // The key is everything after the last dot: "clip.mp4" and "a.v1.mp4" give "mp4".
                // A name with no dot gives the whole name.
                val substring = item.fileName.substringAfterLast(".")
                when (substring) {
                    "dwg", "dxf", "dwf" -> {//图纸
                        // Drawing files take the same call as the else branch.
                        FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
                    }
                    "wmv", "avi", "mp4", "mov", "flv", "mkv", "m4v" -> {//视频
                        val intents = Intent(this@ZipShowActivity, PlayVideoActivity::class.java)
                        // The file path travels under the key "url".
                        intents.putExtra("url", item.filePath)
                        startActivity(intents)
                    }
                    else -> FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
                }
            }
        })
    }

    override fun initData() {
    }

    override fun start() {
    }

    // Logs the URI of each entry in the document tree
    private fun forFile(uri: Uri) {
        val file = DocumentFile.fromTreeUri(this, uri)
        val files = file?.listFiles()
        // A null tree or listing, from the safe calls above, logs nothing.
        if (files != null) {
            for (value in files) {
                Log.d(TAG, "forFile: +++++++++++++" + value.uri)
            }
        }
    }
}
