package com.fenlatro.lthfs.utils

import android.os.Environment
import java.io.File

object BooleanUtil {

    /**
     * Whether the downloads folder (<storage>/baihui/down) holds a file or folder of this name.
     */
    fun isFileExit(name: String): Boolean {
        return File(Environment.getExternalStorageDirectory().path + "/baihui/down/" + name).exists()
    }

    fun isFileExitFile(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * The absolute paths of the files in a folder and all folders below it; empty when the
     * folder does not exist.
     */
    fun getFilesAllName(path: String): List<String> {
        return File(path).walk().filter { it.isFile }.map { it.absolutePath }.toList()
    }
}
