/*
 * Backs a list of face parameter names from a SpecInfo that starts collapsed to at most five rows
 * and can be expanded to all of them. show and hide rebuild titleShown from titles and then call
 * notifyDataSetChanged, so the list redraws from the current subset; isShown tracks which state is
 * active.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.photograph.R

class SpecInfoAdapter(
    context: Context,
    spec: SpecInfo
) : BaseAdapter() {

    /**
     * face_params must be non-null, or construction throws.
     */
    private val titles: List<String> = spec.face_params!!
    /**
     * Visible subset of titles, which getCount, getItem and getView read.
     */
    private val titleShown: ArrayList<String> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only show and hide change this, keeping it in step with titleShown.
     */
    var isShown: Boolean = false
        private set

    val totalCount: Int
        get() = titles.size

    init {
        // Only the first five titles are shown until the list is expanded
        for (i in 0 until minOf(5, titles.size)) {
            titleShown.add(titles[i])
        }
    }

    /**
     * Collapses to the first five titles; with three titles, all three stay visible.
     */
    fun hide() {
        isShown = false

        titleShown.clear()
        for (i in 0 until minOf(5, titles.size)) {
            titleShown.add(titles[i])
        }

        notifyDataSetChanged()
    }

    fun show() {
        isShown = true

        titleShown.clear()
        titleShown.addAll(titles)

        notifyDataSetChanged()
    }

    override fun getCount(): Int = titleShown.size

    override fun getItem(position: Int): Any = titleShown[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A new view stores its holder in tag, and a recycled view reuses it, so findViewById runs
        // once per row view.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_spec_info, parent, false)
            holder = ViewHolder()
            holder.nameView = view.findViewById<View>(R.id.item_spec_info_name) as TextView

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.nameView!!.text = titleShown[position]

        return view
    }

    private inner class ViewHolder {
        var nameView: TextView? = null
    }
}
