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
 * The rows of the "mine" page: icon and label.
 */
class MineAdapter : RecyclerView.Adapter<MineAdapter.ViewHolder>() {
    private val data = mutableListOf<PublicBean>()
    private var onItemClickListener: ((RecyclerView.Adapter<*>, View, Int) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: Collection<PublicBean>?) {
        data.clear()
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (adapter: RecyclerView.Adapter<*>, view: View, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine, parent, false))
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.invoke(this, it, pos)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.icon.setImageResource(data[position].icon)
        holder.content.text = data[position].content
    }

    override fun getItemCount() = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val content: TextView = view.findViewById(R.id.content)
    }
}
