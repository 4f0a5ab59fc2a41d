/*
 * Reuses the parent's binding and adds a click listener to each row's image. Whether a tap reports
 * a url or moves the carousel depends on the layout manager's current position at the moment of
 * the tap. Both listeners are optional; with none set, a tap on a side row only scrolls.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager

/**
 * The background carousel of the replace screen: PrintPreviewAdapter with taps. A tap on the
 * centred picture reports its url and pixel size; a tap on a side one scrolls it to the centre and
 * reports its position.
 */
class PrintPreviewRecyclerViewAdapter(context: Context, private val urls: List<String>, private val size: List<String>,
                                      private val recyclerView: RecyclerView) : PrintPreviewAdapter(context, urls, size, recyclerView) {

    interface OnImageClickListener {
        fun onImageClick(url: String, width: Int, height: Int)
    }

    interface OnPositionClickListener {
        fun onPositionClick(position: Int)
    }

    private var imageClickListener: OnImageClickListener? = null
    private var positionClickListener: OnPositionClickListener? = null

    fun setOnImageClickListener(listener: OnImageClickListener) {
        imageClickListener = listener
    }

    fun setOnPositionClickListener(listener: OnPositionClickListener) {
        positionClickListener = listener
    }

    override fun onBindViewHolder(holder: PrintPreviewAdapter.Holder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.image.setOnClickListener {
            // Read at tap time rather than taken from position, since rows may have moved since
            // this bind; NO_POSITION means the holder is leaving the list.
            val at = holder.adapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            if (at == (recyclerView.layoutManager as ScrollZoomLayoutManager).getCurrentPosition() % urls.size) {
                // The size sent is the adapter-wide size[0] and size[1], the same for every url,
                // and toInt needs both to be integer strings.
                imageClickListener?.onImageClick(urls[at], size[0].toInt(), size[1].toInt())
            } else {
                recyclerView.smoothScrollToPosition(at)
                // The scroll has only been started here, so the listener runs before the row
                // reaches the centre.
                positionClickListener?.onPositionClick(at)
            }
        }
    }
}
