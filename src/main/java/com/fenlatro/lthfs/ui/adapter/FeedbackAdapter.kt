/*
 * Keeps no copy of the pictures: list is the caller's own MutableList, so a path added through
 * addData or by the caller shows after a notify. getItemCount adds one extra position for the add
 * slot, and onBindViewHolder tells that slot apart by position == list.size. A tap on either kind
 * of cell reports its position to the listener, which decides whether it means add or view.
 */
package com.fenlatro.lthfs.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlatro.lthfs.R

/**
 * The feedback pictures, read from the caller's list itself, followed by an "add" slot (position
 * == list.size) while fewer than max pictures are there.
 */
class FeedbackAdapter(private val context: Context, private val list: MutableList<String>, private val max: Int) :
    RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {
    /**
     * Receives the tapped view and the adapter position; a tap on the add slot reports list.size.
     */
    private var onItemClickListener: ((View?, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (view: View?, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Appends to the caller's list.
     */
    fun addData(path: String) {
        list.add(path)
        // A full refresh is used because adding a picture can also remove the add slot: with max =
        // 3 and two pictures the count is 3 before and 3 after, but the last position turns from
        // the add slot into a picture.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false))
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time rather than bind time, so the index stays
            // right after changes; NO_POSITION during a pending layout is dropped.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.invoke(it, pos)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) {
            // Clears any Glide load still pending on a recycled view, so it cannot later overwrite
            // the add icon.
            Glide.with(context).clear(holder.img)
            holder.img.setImageResource(android.R.drawable.ic_input_add)
        } else {
            Glide.with(context).load(list[position]).into(holder.img)
        }
    }

    /**
     * Example: with max 9 and 4 pictures there are 5 positions; with 9 pictures there are 9 and no
     * add slot.
     */
    override fun getItemCount() = if (list.size < max) list.size + 1 else list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.img)
    }
}
