/*
 * Keeps its own copy of the download rows and routes three kinds of tap to three listeners. The
 * row content goes to OnLayoutListener, share to OnItemClickListener and delete to
 * OnDeleteClickLister, each receiving the position and that row's DataBean. setList replaces all
 * rows, while remove drops one with an animated removal. Listeners are bound once per holder in
 * onCreateViewHolder and look up the row at tap time, so a recycled holder always reports the row
 * it currently shows.
 */
package com.fenlatro.lthfs.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.bean.DownloadListBean

/**
 * The user's downloads. A row tap opens the file, its share button shares the link, and the
 * delete button behind the row (slid open in SlideRecyclerView) deletes it.
 */
class Home2Adapter : RecyclerView.Adapter<Home2Adapter.ViewHolder>() {
    private val data = mutableListOf<DownloadListBean.DataBean>()
    private var onDeleteClickListener: OnDeleteClickLister? = null
    private var onLayoutListener: OnLayoutListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<DownloadListBean.DataBean>?) {
        // Copies into the private list, so later changes to the caller's list do not affect the
        // rows; passing null leaves the list empty.
        data.clear()
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        // position must be a current index, or removeAt throws; notifyItemRemoved shifts the later
        // rows up, so their adapterPosition stays right.
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        onDeleteClickListener = listener
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        onLayoutListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home2, parent, false))
        holder.content.setOnClickListener {
            // The position is read at tap time; a holder that is being removed gives NO_POSITION,
            // and the tap is ignored, so data[pos] is never read out of range.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onLayoutListener?.onItemClick(pos, it, data[pos])
        }
        holder.share.setOnClickListener {
            val pos = holder.adapterPosition
            // Same lookup as the content tap, but the share button reports to the separate
            // OnItemClickListener.
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(pos, it, data[pos])
        }
        holder.delete.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onDeleteClickListener?.onDeleteClick(it, pos, data[pos])
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled row may still be slid open.
        holder.itemView.scrollTo(0, 0)
        holder.title.text = data[position].title
    }

    override fun getItemCount() = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val content: View = view.findViewById(R.id.content)
        val title: TextView = view.findViewById(R.id.title)
        val share: View = view.findViewById(R.id.share)
        val delete: View = view.findViewById(R.id.delete)
    }

    /**
     * Takes the view first and then the position, in a different order from the other two
     * listeners.
     */
    interface OnDeleteClickLister {
        fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean)
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }
}
