/*
 * Holds the generic type ArrayList<FileInfo> so Gson can read a JSON array of FileInfo.
 */
package com.fenlatro.lthfs.ui.activity.file

import com.fenlatro.lthfs.bean.FileInfo
import com.google.gson.reflect.TypeToken

class FileInfoListTypeToken : TypeToken<ArrayList<FileInfo>>()
