/*
 * Checks that strings are non-null and non-empty. BooleanExt lets a caller run one block on
 * success and another on failure.
 */
package com.fenlatro.lthfs.utils

fun isNotNull(vararg list: String?): Boolean {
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

fun String?.isNotNull(): Boolean = isNotNull(this)

@JvmName("isNotNullArray")
fun Array<out String?>.isNotNull(): Boolean = isNotNull(*this)

/**
 * Runs block when no element is empty; other {} on the result runs when one is.
 */
inline fun Array<out String?>.isNotNull(block: () -> Unit): BooleanExt {
    val passed = isNotNull(*this)
    if (passed) block()
    return BooleanExt(passed)
}

class BooleanExt(val passed: Boolean) {
    inline fun other(block: () -> Unit) {
        if (!passed) block()
    }
}
