/*
 * Binds each background url into a row of a carousel laid out by ScrollZoomLayoutManager and loads
 * it with Glide. A row's opacity is set only when the row is bound, by comparing its position with
 * the manager's current position, so it changes only after a rebind.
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
 * The print sheets of ComposingActivity's centre-zoom carousel, one per background; the centred
 * one is fully opaque.
 */
class ComposingImageAdapter(private val context: Context, private val urls: ArrayList<String>,
                            private val recyclerView: RecyclerView) : RecyclerView.Adapter<ComposingImageAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_composing_image)
    }

    override fun getItemCount() = urls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_composing_image, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The modulo maps the manager's position into the list's range: with 3 urls, a current
        // position of 7 marks row 1, which is drawn at alpha 1 while the others get 0.5.
        val current = (recyclerView.layoutManager as ScrollZoomLayoutManager).currentPosition % urls.size
        holder.itemView.alpha = if (position == current) 1f else 0.5f
        Glide.with(context).load(urls[position]).into(holder.image)
    }
}
