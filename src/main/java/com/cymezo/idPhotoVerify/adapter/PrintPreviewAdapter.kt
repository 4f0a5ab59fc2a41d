/*
 * Binds each url of one order into a carousel row whose width follows the spec's aspect ratio. The
 * class is open so PrintPreviewRecyclerViewAdapter can add taps on top of its bind. Opacity marks
 * the row at the layout manager's current position and is set only when a row is bound.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R

/**
 * The backgrounds of one order in PrintDialog's carousel, each drawn at the spec's pixel ratio
 * (pxSize = [width, height]); the centred one is fully opaque.
 */
open class PrintPreviewAdapter(private val context: Context, private val urls: List<String>, private val pxSize: List<String>,
                          private val recyclerView: RecyclerView) : RecyclerView.Adapter<PrintPreviewAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_print_preview)
    }

    override fun getItemCount() = urls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_print_preview, parent, false)
        val width = pxSize.getOrNull(0)?.toFloatOrNull() ?: 0f
        val height = pxSize.getOrNull(1)?.toFloatOrNull() ?: 0f
        // The width follows the ratio against the layout's own height: pxSize ["295", "413"] with
        // a height of 600 px gives 600 × 295 / 413 = 428.57, stored as 428. A missing, non-numeric
        // or non-positive entry leaves the width as inflated.
        if (width > 0 && height > 0) view.layoutParams.width = (view.layoutParams.height * width / height).toInt()
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The modulo maps the manager's position into the list's range, as in
        // ComposingImageAdapter.
        val current = (recyclerView.layoutManager as ScrollZoomLayoutManager).getCurrentPosition() % urls.size
        holder.itemView.alpha = if (position == current) 1f else 0.5f
        Glide.with(context).load(urls[position]).into(holder.image)
    }
}
