/*
 * Binds a list of SpecInfo entries into rows that show a spec name, a pixel size, a millimetre
 * size and a file-size range in KB, using the item_search_specs layout for every row. The base
 * adapter takes care of layout inflation and calls getViewHolder and then bindCustomHolder; this
 * class only fills in the four TextViews. Each row slides in from the right the first time its
 * position is attached. lastPosition tracks which positions have already been animated.
 */
package com.cymezo.idPhotoVerify.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymezo.idPhotoVerify.adapter.base.RecyclerBaseAdapter
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.photograph.R

class SpecsRecyclerAdapter(context: Context, specs: MutableList<SpecInfo>) :
        RecyclerBaseAdapter<SpecInfo, SpecsRecyclerAdapter.Holder>(context, specs) {

    /**
     * Position 0 reports headerViewType, but getViewHolder ignores viewType, so the header row
     * uses the same layout and holder as every other row.
     */
    private val headerViewType = 1
    private val normalViewType = 2

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return headerViewType
        }
        return normalViewType
    }

    override fun onViewAttachedToWindow(holder: Holder) {
        super.onViewAttachedToWindow(holder)
        addAnimation(holder)
    }

    /**
     * Highest layout position animated so far. It starts at -1 so that position 0 animates. It
     * only grows, so when scrolling back up brings lower positions back, they are not animated
     * again.
     */
    private var lastPosition = -1

    // Slides newly shown items in from the right, once per position.
    private fun addAnimation(holder: RecyclerView.ViewHolder) {
        if (holder.layoutPosition > lastPosition) {
            // The row starts offset by the root view's width, which puts it fully off-screen to
            // the right, and it moves to 0.
            val animation = ObjectAnimator.ofFloat(holder.itemView, "translationX", holder.itemView.rootView.width.toFloat(), 0f)
            startAnim(animation)
            lastPosition = holder.layoutPosition
        }
    }

    private fun startAnim(animator: Animator) {
        animator.duration = 500
        animator.start()
        animator.interpolator = DecelerateInterpolator()
    }

    override val layoutResId: Int
        get() = R.layout.item_search_specs

    override fun getViewHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    override fun bindCustomHolder(viewHolder: Holder, item: SpecInfo, position: Int) {
        viewHolder.specNameView.text = item.photo_params!!.spec_name
        // photo_params must be non-null, and px_size must hold at least two entries.
        viewHolder.pxView.text = String.format("%s×%spx", item.photo_params!!.px_size[0], item.photo_params!!.px_size[1])
        viewHolder.mmView.text = String.format("%s×%smm", item.photo_params!!.mm_size?.get(0), item.photo_params!!.mm_size?.get(1))
        viewHolder.kbView.text = assembleFileSize(item)
    }

    // file_size holds the minimum and maximum size in bytes; shown as a range in KB.
    private fun assembleFileSize(info: SpecInfo): String {
        var maxKB: Int? = null
        var minKB: Int? = null

        if (info.photo_params!!.file_size?.get(1) != null) {
            if ("" != info.photo_params!!.file_size?.get(1)) {
                // Integer division truncates: "51200" bytes gives 50, and "1000" gives 0. A string
                // that is not numeric throws NumberFormatException.
                maxKB = (info.photo_params!!.file_size?.get(1) ?: "0").toInt() / 1024
            }
        }

        if (info.photo_params!!.file_size!!.get(0) != null) {
            if ("" != info.photo_params!!.file_size!!.get(0)) {
                minKB = (info.photo_params!!.file_size?.get(0) ?: "0").toInt() / 1024
            }
        }

        // Missing or empty bounds stay null. For example, min "20480" with an empty max gives
        // "不小于20KB", both "20480" and "51200" give "20～50KB", and neither bound gives "".
        return if (maxKB == null && minKB == null) {
            ""
        } else if (maxKB == null) {
            "不小于" + minKB + "KB"
        } else if (minKB == null) {
            "不大于" + maxKB + "KB"
        } else {
            minKB.toString() + "～" + maxKB + "KB"
        }
    }

    /**
     * Looks up the four TextViews once per holder, so binding does not search the view tree again
     * for each row.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var specNameView: TextView = itemView.findViewById<View>(R.id.item_search_spec_name) as TextView
        var pxView: TextView = itemView.findViewById<View>(R.id.item_search_spec_px) as TextView
        var mmView: TextView = itemView.findViewById<View>(R.id.item_search_spec_mm) as TextView
        var kbView: TextView = itemView.findViewById<View>(R.id.item_search_spec_kb) as TextView
    }
}
