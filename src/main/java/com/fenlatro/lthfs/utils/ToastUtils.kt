package com.fenlatro.lthfs.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.fenlatro.lthfs.base.BaseApplication

/**
 * Show quick toast message in short duration.
 */
fun Context.toast(resId: Int) {
    // The toast is centred on screen. On Android 11 and later, gravity is ignored for plain text
    // toasts.
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

/**
 * Show quick toast message in short duration.
 */
fun Context.toast(text: CharSequence) {
    // This has the same centring and short duration as the resource-id overload.
    Toast.makeText(this, text, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

/**
 * Show quick toast message in long duration.
 */
fun Context.longToast(resId: Int) {
    // This matches toast(resId) except that it uses the long duration.
    Toast.makeText(this, resId, Toast.LENGTH_LONG).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

/**
 * Show quick toast message in long duration.
 */
fun Context.longToast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

/**
 * Show quick toast message in short duration.
 */
fun View.toast(resId: Int) {
    // The View overloads pass the call to the view's context, so they need a view that is attached
    // to a context.
    context.toast(resId)
}

/**
 * Show quick toast message in short duration.
 */
fun View.toast(text: CharSequence) {
    context.toast(text)
}

/**
 * Show quick toast message in long duration.
 */
fun View.longToast(resId: Int) {
    context.longToast(resId)
}

/**
 * Show quick toast message in long duration.
 */
fun View.longToast(text: CharSequence) {
    context.longToast(text)
}

/**
 * Show quick toast message in short duration.
 */
fun Fragment.toast(resId: Int) {
    (this.activity ?: BaseApplication.mContext).toast(resId)
}

/**
 * Show quick toast message in short duration.
 */
fun Fragment.toast(text: CharSequence) {
    (this.activity ?: BaseApplication.mContext).toast(text)
}

/**
 * Show quick toast message in long duration.
 */
fun Fragment.longToast(resId: Int) {
    (this.activity ?: BaseApplication.mContext).longToast(resId)
}

/**
 * Show quick toast message in long duration.
 */
fun Fragment.longToast(text: CharSequence) {
    (this.activity ?: BaseApplication.mContext).longToast(text)
}

/**
 * Show quick toast message in short duration.
 */
@JvmName("toastContext")
fun toast(context: Context, text: CharSequence) {
    context.toast(text)
}

/**
 * Show quick toast message in short duration.
 */
@JvmName("toastFragment")
fun toast(fragment: Fragment, text: CharSequence) {
    fragment.toast(text)
}

/**
 * Runs block when the view is clicked; block gets the view.
 */
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener { block(this) }
}

/**
 * The same as view.click(block).
 */
@JvmName("clickView")
fun <T : View> click(view: T, block: (T) -> Unit) {
    view.click(block)
}
