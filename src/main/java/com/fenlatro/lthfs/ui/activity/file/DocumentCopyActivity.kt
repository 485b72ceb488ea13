package com.fenlatro.lthfs.ui.activity.file

import android.os.Environment
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.FileInfo
import com.fenlatro.lthfs.ui.adapter.HomeAdapter
import com.fenlatro.lthfs.utils.BooleanUtil.isFileExitFile
import com.fenlatro.lthfs.utils.FileUtil.getFileInfoFromFile
import com.fenlatro.lthfs.utils.SaveUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_photo.*
import java.io.File

/**
 * Copies the documents passed in "file" into path and lists every document there, whichever
 * type ("map") DocumentActivity was opened with.
 */
class DocumentCopyActivity : BaseActivity() {

    private val documentData = ArrayList<FileInfo>()
    private val mAdapter = HomeAdapter()
    private val path = Environment.getExternalStorageDirectory().path + "/DaHui/Document"
    private lateinit var documentTypeData: ArrayList<FileInfo>

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initData() {
        intent?.let {
            it.getStringExtra("file")?.let { str ->
                documentTypeData = Gson().fromJson(str, FileInfoListTypeToken().type)
                setCopy()
            }
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0) {
                upRemainNum()
            }
        }
        // Runs after setCopy so the files just copied into the folder are listed.
        DirAndroid(File(path))
        mAdapter.list = documentData
    }

    private fun setCopy() {
        for (document in documentTypeData) {
            // A file of the same name already in the folder is kept.
            val newFilePath = path + File.separator + document.fileName
            if (!isFileExitFile(newFilePath)) {
                File(document.filePath).copyTo(File(newFilePath))
            }
        }
    }

    override fun initView() {
        setTop("已导出")
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        imgList.layoutManager = LinearLayoutManager(this)
        imgList.adapter = mAdapter
        bottomLin.visibility = View.GONE
    }

    /**
     * Walks the folder recursively and appends every document (word, ppt or pdf) to documentData.
     * The suffix test ignores case, as the MediaStore query in DocumentActivity does.
     */
    fun DirAndroid(dirFile: File) {
        val suffixes = listOf(".doc", ".docx", ".ppt", ".pptx", ".pdf")
        dirFile.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                DirAndroid(file)
            } else if (suffixes.any { file.name.endsWith(it, ignoreCase = true) }) {
                documentData.add(getFileInfoFromFile(file))
            }
        }
        Log.d(TAG, "DirAndroid: ++++++++++++++${documentData.size}")
    }
}
