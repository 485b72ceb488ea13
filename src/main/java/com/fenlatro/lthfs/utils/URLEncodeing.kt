package com.fenlatro.lthfs.utils

import java.net.URLDecoder

object URLEncodeing {

    /**
     * Decodes a URL-encoded UTF-8 text, e.g. "%E5%BC%A0" gives "张".
     */
    fun toURLDecoder(str: String): String {
        return URLDecoder.decode(str, "UTF-8")
    }
}
