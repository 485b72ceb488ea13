/*
 * Wraps one private settings file, share_data, in a typed save and read helper. getInstance builds
 * a new wrapper over the application context on each call, and all wrappers read the same file.
 */
package com.fenlatro.lthfs.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings file.
 */
class MySharedPreferences {

    /**
     * Saves and reads one value per key. getData returns a value of the default's type, or the
     * default itself when nothing is saved under the key.
     */
    class SharedPreferencesUtil private constructor(context: Context) {
        private val sp: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        fun saveData(key: String, data: Any?) {
            val editor = sp.edit()
            when (data) {
                // Saving null deletes the key.
                null -> editor.remove(key)
                is Int -> editor.putInt(key, data)
                is Boolean -> editor.putBoolean(key, data)
                is Long -> editor.putLong(key, data)
                is Float -> editor.putFloat(key, data)
                else -> editor.putString(key, data.toString())
            }
            editor.apply()
        }

        fun getData(key: String, defValue: Any): Any {
            // The default's runtime type picks the getter. Reading a key saved with another type
            // throws ClassCastException, for example saveData(k, 5) followed by getData(k, "").
            return when (defValue) {
                is Int -> sp.getInt(key, defValue)
                is Boolean -> sp.getBoolean(key, defValue)
                is Long -> sp.getLong(key, defValue)
                is Float -> sp.getFloat(key, defValue)
                else -> sp.getString(key, defValue.toString()) ?: defValue
            }
        }

        companion object {
            private const val FILE_NAME = "share_data"

            fun getInstance(context: Context): SharedPreferencesUtil {
                return SharedPreferencesUtil(context.applicationContext)
            }
        }
    }
}
