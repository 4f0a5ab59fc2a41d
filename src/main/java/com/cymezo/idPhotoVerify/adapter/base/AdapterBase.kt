/*
 * Base for ListView adapters: the count and items come straight from the list, ids are the
 * positions, and getView hands every row, with the view to recycle, to the subclass's getAbsView.
 */
package com.cymezo.idPhotoVerify.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A ListView adapter over the list it is handed (not a copy), so changes to that list show after
 * notifyDataSetChanged. Subclasses build rows in getAbsView.
 */
abstract class AdapterBase<T>(context: Context, private val items: List<T>) : BaseAdapter() {

    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    /**
     * Position ids change whenever items shift, so they do not identify an item across changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            getAbsView(position, convertView, parent)

    abstract fun getAbsView(position: Int, convertView: View?, parent: ViewGroup): View
}
