/*
 * Shows each BitmapBean of the list as a page one screen wide. A bind loads beautyPic into the
 * photo view and, only when isPrint is true, loads unBeautyPic into the print view; otherwise the
 * print view stays gone.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.model.bean.apiV2.BitmapBean
import com.cymezo.photograph.R

/** The paid order's photos side by side; with isPrint each page also shows its print sheet. */
class ExtractPicAdapter(private val context: Context, private val list: ArrayList<BitmapBean>, private val isPrint: Boolean) :
    RecyclerView.Adapter<ExtractPicAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.iv_extract_photo)
        val print: ImageView = view.findViewById(R.id.iv_extract_print)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_extract_pic, parent, false)
        // One photo per screen width, so the snap helper stops on each.
        view.layoutParams.width = parent.resources.displayMetrics.widthPixels
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(list[position].beautyPic).into(holder.photo)
        // isPrint is fixed for the adapter, so every page has the same layout; GONE, unlike
        // INVISIBLE, takes the print view out of the layout.
        holder.print.visibility = if (isPrint) View.VISIBLE else View.GONE
        if (isPrint) Glide.with(context).load(list[position].unBeautyPic).into(holder.print)
    }
}
