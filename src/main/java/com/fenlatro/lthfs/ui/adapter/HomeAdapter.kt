/*
 * Holds the shown files and, separately, the set of checked positions. A tap flips its position in
 * that set, redraws the row and tells the listener the new state. The list property joins the two:
 * setting it replaces the files and clears the checks, and reading it maps the checked positions
 * back to files. Checks are kept by position, so they hold only until the list is set again.
 */
package com.fenlatro.lthfs.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.bean.FileInfo

/**
 * A checkable list of documents. A tap toggles the row's check.
 */
class HomeAdapter : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {
    private var data = ArrayList<FileInfo>()
    /**
     * A sorted set, so the list getter returns files in row order rather than tap order; for
     * example, tapping rows 4 then 1 gives files 1, 4.
     */
    private val checked = sortedSetOf<Int>()
    private var onItemClickListener: OnItemClickListener? = null
    private var longItemClickListener: LongItemClickListener? = null

    /**
     * Setting shows the given files with none checked; reading gives the checked files.
     */
    var list: ArrayList<FileInfo>
        get() = ArrayList(checked.map { data[it] })
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Keeps the caller's list itself, not a copy.
            data = value
            checked.clear()
            notifyDataSetChanged()
        }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setLongItemClickListener(listener: LongItemClickListener) {
        longItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home, parent, false))
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            // remove returns true when the row was checked, so isChecked is the new state: a
            // checked row becomes unchecked and is not added back.
            val isChecked = !checked.remove(pos)
            if (isChecked) checked.add(pos)
            notifyItemChanged(pos)
            onItemClickListener?.onItemClick(pos, data[pos], isChecked)
        }
        holder.itemView.setOnLongClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) longItemClickListener?.onItemLongClick(pos, data[pos])
            // Returning true consumes the long press, so no click follows it.
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = data[position].fileName
        holder.check.isChecked = position in checked
    }

    override fun getItemCount() = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val check: CheckBox = view.findViewById(R.id.check)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: FileInfo, data: Boolean)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }
}
