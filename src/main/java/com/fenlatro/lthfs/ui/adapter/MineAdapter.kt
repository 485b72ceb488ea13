/*
 * Reuses RightsAdapter's holder and binding on the item_mine layout and adds only a tap listener,
 * which is set on each holder when it is created.
 */
package com.fenlatro.lthfs.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.R

/**
 * The rows of the "mine" page: icon and label, as RightsAdapter shows them, and a tap listener.
 */
class MineAdapter : RightsAdapter(R.layout.item_mine) {
    private var onItemClickListener: ((RecyclerView.Adapter<*>, View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (adapter: RecyclerView.Adapter<*>, view: View, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RightsAdapter.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            // Passes the adapter itself, the tapped view and the position read at tap time; a tap
            // at NO_POSITION is ignored.
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.invoke(this, it, pos)
        }
        return holder
    }
}
