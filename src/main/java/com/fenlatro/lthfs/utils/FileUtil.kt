/*
 * File helpers that wrap a File in a FileInfo, copy a video into the shared gallery through a
 * ContentResolver, and open a file in whichever app handles its type through a FileProvider
 * content URI.
 */
package com.fenlatro.lthfs.utils

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.fenlatro.lthfs.bean.FileInfo
import java.io.File

object FileUtil {

    fun getFileInfoFromFile(file: File): FileInfo {
        val fileInfo = FileInfo()
        fileInfo.fileName = file.name
        fileInfo.filePath = file.path
        fileInfo.fileSize = file.length()
        return fileInfo
    }

    /**
     * The video counterpart of MediaStore.Images.Media.insertImage: adds an entry to the gallery's
     * video collection and writes the file's bytes into it. Throws when the insert fails.
     */
    fun insertVideo(resolver: ContentResolver, file: File) {
        val item = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            // The MIME type is guessed from the extension, and an unknown extension puts null
            // here.
            put(MediaStore.Video.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension))
        })!!
        // The file's bytes are copied into the new gallery row, and use closes both streams even
        // when the copy throws.
        resolver.openOutputStream(item)!!.use { file.inputStream().use { input -> input.copyTo(it) } }
    }

    /**
     * Opens the file in another app, handed over through the app's FileProvider.
     */
    fun openFileByPath(context: Context?, path: String?) {
        if (context == null || path == null) return
        val file = File(path)
        // getUriForFile throws when no provider with this authority covers the file's folder.
        val uri = FileProvider.getUriForFile(context, "com.fenlatro.lthfs.fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, type)
        // The read grant lets the receiving app open the content URI, and NEW_TASK allows starting
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the type, a toast is shown instead of letting the exception
            // escape.
            context.toast("没有可以打开此文件的应用")
        }
    }
}
