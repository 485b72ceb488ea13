package com.fenlatro.lthfs.utils

object MD5Utils {

    /**
     * The map's entries sorted by key, as a signature string is built from them.
     */
    fun sortMap(map: Map<String, String>): List<Map.Entry<String, String>> {
        return map.entries.sortedBy { it.key }
    }
}
