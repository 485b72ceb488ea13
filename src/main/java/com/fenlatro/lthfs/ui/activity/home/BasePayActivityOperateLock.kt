/*
 * Creates a new ObjectOperateLock on every call instead of sharing one instance.
 */
package com.fenlatro.lthfs.ui.activity.home

import com.fenlatro.lthfs.utils.ObjectOperateLock

val operateLock: () -> ObjectOperateLock = { ObjectOperateLock() }
