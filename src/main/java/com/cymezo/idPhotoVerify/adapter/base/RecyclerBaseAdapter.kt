/*
 * Inflates layoutResId for every row, lets the subclass build its holder in getViewHolder and fill
 * it in bindCustomHolder, and routes each row's click to the listener set through
 * setOnItemClickListener.
 */
package com.cymezo.idPhotoVerify.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over the list it is handed (refilled in place by its owner), with one
 * row layout and an item click listener.
 */
abstract class RecyclerBaseAdapter<T, VH : RecyclerView.ViewHolder>(context: Context, private val items: MutableList<T>) :
        RecyclerView.Adapter<VH>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * getViewHolder receives the viewType, but every row is inflated from this one layout.
     */
    abstract val layoutResId: Int

    abstract fun getViewHolder(itemView: View, viewType: Int): VH

    abstract fun bindCustomHolder(viewHolder: VH, item: T, position: Int)

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            getViewHolder(inflater.inflate(layoutResId, parent, false), viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Position and listener are read at click time, so a row moved since binding reports its
        // current index, and a listener set after binding is still reached.
        holder.itemView.setOnClickListener { v ->
            val p = holder.adapterPosition
            if (p != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(v, p)
        }
        bindCustomHolder(holder, items[position], position)
    }
}
