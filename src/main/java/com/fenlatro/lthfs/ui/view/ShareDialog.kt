package com.fenlatro.lthfs.ui.view

import android.content.Intent
import com.fenlatro.lthfs.base.BaseActivity

/**
 * Shares a link through the system share sheet.
 */
class ShareDialog(private val activity: BaseActivity) {
    private val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
    private var title = ""

    /**
     * withLink false sends only the title and description, true adds the url after them.
     */
    fun builder(url: String, title: String, desc: String, withLink: Boolean): ShareDialog {
        this.title = title
        val text = listOf(title, desc, if (withLink) url else "").filter { it.isNotEmpty() }
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, text.joinToString("\n"))
        return this
    }

    fun show() {
        activity.startActivity(Intent.createChooser(intent, title))
    }
}
