/*
 * Streams a zip archive entry by entry into a folder, creating folders as it meets them. Each file
 * entry is copied while the ZipInputStream is positioned on that entry.
 */
package com.fenlatro.lthfs.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils {

    /**
     * Unpacks the archive at zipPath into destDir, keeping its folders.
     */
    @Throws(IOException::class)
    fun unzipFile(zipPath: String, destDir: String) {
        val dest = File(destDir)
        ZipInputStream(File(zipPath).inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(dest, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    // The inner use closes only the output file, and the zip stream stays open for
                    // the next entry.
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
