/*
 * Declares an empty singleton object with no state or members.
 */
package com.fenlatro.lthfs.utils

object SettingUtil
