/*
 * Copies the given PublicBean rows and binds each one by position: its icon resource goes into the
 * optional icon view and its content into the label. The constructor's layout is used for every
 * row, so subclasses can supply their own row while sharing this binding.
 */
package com.fenlatro.lthfs.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.bean.PublicBean

/**
 * VIP benefits: icon and label, in a grid (or in the rows of the given layout; a row without
 * an icon shows the label alone).
 */
open class RightsAdapter(private val layout: Int = R.layout.item_rights) : RecyclerView.Adapter<RightsAdapter.ViewHolder>() {
    private val data = mutableListOf<PublicBean>()

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<PublicBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // icon is nullable because findViewById returns null when the layout has no view with that
        // id; the safe call then skips setting the image.
        holder.icon?.setImageResource(data[position].icon)
        holder.content.text = data[position].content
    }

    override fun getItemCount() = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView? = view.findViewById(R.id.icon)
        val content: TextView = view.findViewById(R.id.content)
    }
}
