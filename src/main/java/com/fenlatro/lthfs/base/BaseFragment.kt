/*
 * Base for fragments: each subclass supplies a layout id and three hooks, and the fragment keeps
 * at most one loading dialog of its own.
 */
package com.fenlatro.lthfs.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.mumu.dialog.MMLoading

/**
 * Inflates layoutId(), then runs initData, initView and start once the view exists, so the hooks
 * can look up their views.
 */
abstract class BaseFragment : Fragment() {
    val TAG: String = javaClass.simpleName
    private var mmLoading: MMLoading? = null

    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hooks run in the order initData, initView, then start, and they run again each time
        // the view is recreated.
        initData()
        initView()
        start()
    }

    fun showLoading(activity: FragmentActivity?) {
        activity ?: return
        // Any earlier dialog is dismissed before it is replaced, so no dialog is left on screen
        // without a reference.
        mmLoading?.dismiss()
        mmLoading = MMLoading.Builder(activity)
            .setMessage("加载中...")
            .setCancelable(false)
            .setCancelOutside(false)
            .create()
        mmLoading?.show()
    }

    fun hideLoading() {
        mmLoading?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }
}
