/*
 * Binds each SpecInfo to a row showing its name, pixel size and millimetre size, and on tap opens
 * SpecInfoActivity with the whole spec. The adapter holds the caller's list by reference without
 * copying it, so the caller must notify the adapter after changing that list.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.main.SpecInfoActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.photograph.R

/**
 * The home list of hot specs; a tap opens the spec's detail. The blank SpecInfo that
 * MainActivity appends shows as an empty row that opens nothing.
 */
class SpecsRecyclerProAdapter(private val context: Context, private val specs: List<SpecInfo>) :
        RecyclerView.Adapter<SpecsRecyclerProAdapter.Holder>() {

    override fun getItemCount() = specs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_search_specs, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val spec = specs[position]
        val params = spec.photo_params
        holder.name.text = params?.spec_name ?: ""
        // A missing size entry prints as null, so a one-element px_size gives "295×nullpx".
        holder.px.text = if (params == null) "" else "${params.px_size.getOrNull(0)}×${params.px_size.getOrNull(1)}px"
        holder.mm.text = params?.mm_size?.let { "${it.getOrNull(0)}×${it.getOrNull(1)}mm" } ?: ""
        holder.itemView.setOnClickListener {
            // The listener is set again on every bind, so a recycled row never opens the spec it
            // showed before.
            if (params != null) context.startActivity(Intent(context, SpecInfoActivity::class.java).putExtra("spec", spec))
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_search_spec_name)
        val px: TextView = itemView.findViewById(R.id.item_search_spec_px)
        val mm: TextView = itemView.findViewById(R.id.item_search_spec_mm)
    }
}
