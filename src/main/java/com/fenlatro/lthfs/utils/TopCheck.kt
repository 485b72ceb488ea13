package com.fenlatro.lthfs.utils

/**
 * This returns false if any argument is empty, and true when called with no arguments.
 */
fun isNotNull(vararg list: String): Boolean {
    for (item in list) {
        if (item == null || "" == item) {
            return false
        }
    }
    return true
}

fun isNotNullAndZero(num: String?): Boolean {
    return !(num == null || "" == num || num.toDouble() == 0.0)
}
