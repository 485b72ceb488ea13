/*
 * Shows one image whose FileInfo arrives as JSON in the "file" intent extra. Glide loads it into
 * img and shows a fallback drawable if the load fails. When the "type" extra is true or absent, a
 * watermark with the app name is laid over the screen. An export button hands the shown item,
 * wrapped in a list and turned into JSON, to PhotoCopyActivity, but initView leaves that button
 * hidden.
 */
package com.fenlatro.lthfs.ui.activity.file

import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.FileInfo
import com.fenlatro.lthfs.ui.view.WaterMarkUtil
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_photo_show.*

class PhotoShowActivity : BaseActivity() {

    private var backgroundBitmap: Bitmap? = null
    private lateinit var fileInfo:FileInfo
    private var string:String ?=null
    private var isPhoto = true
    private var isFile = true
    // The export click appends the current item here before turning the list into JSON.
    private var imageTypeData  = ArrayList<FileInfo>()
    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_photo_show

    }

    override fun initView() {
        setTop("图片预览")
        // The button is wired below but stays hidden, so the export path cannot be reached from
        // this screen as set up.
        allTV.visibility = View.GONE
        allTV.text="导出"
        allTV.click {
            imageTypeData.add(fileInfo)
            var intents = Intent(this,PhotoCopyActivity::class.java)
            intents.putExtra("file",Gson().toJson(imageTypeData))
            startActivity(intents)
        }
        val intent = intent
        if (intent != null) {
            string=intent.getStringExtra("file")
            isPhoto=intent.getBooleanExtra("isPhoto",false)
            // The default of true means a caller must pass false explicitly to suppress the
            // watermark.
            isFile=intent.getBooleanExtra("type",true)
             fileInfo  =  Gson().fromJson(string,FileInfo::class.java)


            // The image loads from filePath, and R.drawable.image replaces it if Glide's load
            // fails.
            Glide.with(this).load(fileInfo.filePath).error(R.drawable.image).into(img)
            if (isFile){
                Log.d(TAG, "initView: +++++++++++++$isFile")
                WaterMarkUtil.showWatermarkView(this, APKVersionCodeUtils.getAppName(this));
            }

        }
    }

    override fun initData() {
    }

}
