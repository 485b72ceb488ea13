/*
 * Copies the plans into data, which is public so that a caller can map a reported position back to
 * its plan. The listener receives only the position and the view, not the plan. Each row shows the
 * plan's title and its money string after the ￥ sign.
 */
package com.fenlatro.lthfs.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.bean.VipListResponse

/**
 * The VIP plans as a list: title and price. A tap reports the plan's position.
 */
class VipPriceAdapter : RecyclerView.Adapter<VipPriceAdapter.ViewHolder>() {
    /**
     * setList clears and refills this same list instance, so a reference a caller holds stays
     * current.
     */
    val data = mutableListOf<VipListResponse.DataBean>()
    private var onItemClickListener: OnItemClickListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<VipListResponse.DataBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip_price, parent, false))
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(pos, it)
        }
        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = data[position].title
        // money is shown as given, with no formatting; for example, "30" shows as ￥30.
        holder.money.text = "￥" + data[position].money
    }

    override fun getItemCount() = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val money: TextView = view.findViewById(R.id.money)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }
}
