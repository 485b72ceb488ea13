/*
 * Copies the given files into its own list and shows each fileName in a row. setList replaces
 * every row at once. A tap passes the position, the row view and the FileInfo to OnLayoutListener,
 * and the file is looked up at tap time, so a recycled row reports the file it currently shows.
 */
package com.fenlatro.lthfs.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.bean.FileInfo

/**
 * The files of an unpacked download, by name. A row tap reports the file.
 */
class ZipShowAdapter : RecyclerView.Adapter<ZipShowAdapter.ViewHolder>() {
    private val data = ArrayList<FileInfo>()
    private var onLayoutListener: OnLayoutListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: ArrayList<FileInfo>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        onLayoutListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_zip_show, parent, false))
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            // NO_POSITION means the row is in the middle of an update, so the tap is dropped
            // instead of reading data out of range.
            if (pos != RecyclerView.NO_POSITION) onLayoutListener?.onItemClick(pos, it, data[pos])
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = data[position].fileName
    }

    override fun getItemCount() = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: FileInfo)
    }
}
