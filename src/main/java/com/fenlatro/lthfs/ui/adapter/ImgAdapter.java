/*
 * Keeps the items, the set of checked positions and two flags, selecting and member, which
 * onBindViewHolder combines for each cell. setBoolean shows or hides the check boxes and, when
 * turned off, drops every check; setMember only redraws the VIP marks. A tap on a placed cell
 * reaches the item listener whether or not selecting is on, and passes the item's checked state
 * after the tap. getList turns the checked positions back into items.
 */
package com.fenlatro.lthfs.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlatro.lthfs.R;
import com.fenlatro.lthfs.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A grid of pictures or videos (a frame of each). While selecting is on, a tap checks or unchecks
 * the item. For non-members the items from position 6 on carry a VIP mark, since the export
 * screens open only the first six to them.
 */
public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ViewHolder> {
    private ArrayList<FileInfo> data = new ArrayList<>();
    /**
     * Stores positions, not items, and TreeSet keeps them ascending, so getList returns items in
     * grid order. The positions lose their meaning once setList replaces the data, which is why
     * setList clears them.
     */
    private final TreeSet<Integer> checked = new TreeSet<>();
    private boolean selecting;
    private boolean member;
    private OnItemClickListener onItemClickListener;
    private LongItemClickListener longItemClickListener;

    /**
     * The checked items, in grid order.
     */
    public ArrayList<FileInfo> getList() {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (int pos : checked) {
            list.add(data.get(pos));
        }
        return list;
    }

    /**
     * Shows the given items, none checked.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setList(ArrayList<FileInfo> list) {
        // Keeps the caller's list itself, not a copy.
        data = list;
        checked.clear();
        notifyDataSetChanged();
    }

    public boolean getBoolean() {
        return selecting;
    }

    /**
     * Turns selecting on or off.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setBoolean(boolean selecting) {
        this.selecting = selecting;
        // Turning selecting on keeps any existing checks; turning it off clears them, so getList
        // then returns an empty list.
        if (!selecting) checked.clear();
        notifyDataSetChanged();
    }

    public boolean getMember() {
        return member;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMember(boolean member) {
        this.member = member;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setLongItemClickListener(LongItemClickListener listener) {
        longItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (selecting) {
                // remove returns false for an unchecked cell, which is then added, so one call
                // flips the state.
                if (!checked.remove(pos)) checked.add(pos);
                notifyItemChanged(pos);
            }
            if (onItemClickListener != null) {
                // When selecting is off, checked is empty, because clicks add nothing and setList
                // and setBoolean(false) clear it, so the listener always gets false then.
                onItemClickListener.onItemClick(pos, data.get(pos), checked.contains(pos));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && longItemClickListener != null) {
                longItemClickListener.onItemLongClick(pos, data.get(pos));
            }
            // Consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // into() on the same ImageView replaces that view's earlier request, so a recycled cell
        // does not show the previous item.
        Glide.with(holder.img).load(new File(data.get(position).filePath)).into(holder.img);
        holder.check.setVisibility(selecting ? View.VISIBLE : View.GONE);
        holder.check.setChecked(checked.contains(position));
        // Example: with member false, positions 0 to 5 show no mark and positions 6 onward show
        // it; with member true, every mark is hidden.
        holder.vip.setVisibility(!member && position >= 6 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;
        final CheckBox check;
        final TextView vip;

        ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            check = view.findViewById(R.id.check);
            vip = view.findViewById(R.id.vip);
        }
    }

    public interface OnItemClickListener {
        /**
         * data is whether the item is checked now.
         */
        void onItemClick(int pos, FileInfo item, boolean data);
    }

    public interface LongItemClickListener {
        void onItemLongClick(int pos, FileInfo item);
    }
}
