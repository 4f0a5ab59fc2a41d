/*
 * Shows a row of round colour buttons, one per SpecColorBean, each filled with a gradient built
 * from the bean's start_color and enc_color. onBindViewHolder turns each int into a six-digit hex
 * string, parses it and paints the inner circle, while the outer ring marks the chosen item.
 * clickPosition and circleButton keep the selection between binds. A tap first hands the position
 * and button to the ItemClickListener, then moves the ring from the previous button to the tapped
 * one. Until setListener is called, a tap only moves the ring.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecColorBean
import com.cymezo.idPhotoVerify.view.CircleButton
import com.cymezo.photograph.R

class BackColorAdapterNew(
    private val context: Context,
    private val backdrops: MutableList<SpecColorBean>
)
    : RecyclerView.Adapter<BackColorAdapterNew.ColorViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var listener: ItemClickListener? = null

    /**
     * Index of the colour whose ring is highlighted; it starts at 0, so the first item is selected
     * before any tap.
     */
    private var clickPosition: Int = 0

    /**
     * Button that currently wears the highlight ring, kept so that a tap can reset it without
     * rebinding the list.
     */
    private var circleButton: CircleButton? = null

    // Start and end colour of the gradient shown in the button
    private val colors = IntArray(2)

    override fun getItemCount(): Int {
        return backdrops.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = inflater.inflate(R.layout.activity_picture_edit_back_color_item, parent, false)
        return ColorViewHolder(view)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.backColorButton!!.setInSrc(0)
        // toHexString drops leading zeros, so zeros are padded back to six digits: 0x0000FF gives
        // "ff", which becomes "#0000ff". A negative int already yields eight digits and gets no
        // padding, and parseColor reads that as #AARRGGBB.
        val rgbString = Integer.toHexString(backdrops[position].start_color!!)
        val sb = StringBuilder()
        if (rgbString.length < 6) {
            val count = 6 - rgbString.length
            for (i in 0 until count) {
                sb.append("0")
            }
        }
        val startRgb = "#$sb$rgbString"
        val rgbEnd = Integer.toHexString(backdrops[position].enc_color!!)
        val rgbEndSB = StringBuilder()
        if (rgbEnd.length < 6) {
            val count = 6 - rgbEnd.length
            for (i in 0 until count) {
                rgbEndSB.append("0")
            }
        }
        val endRgb =  "#$rgbEndSB$rgbEnd"
        // colors is one shared array reused by every bind; the spread operator passes its current
        // two values to the button.
        colors[0] = Color.parseColor(startRgb.trim { it <= ' ' })
        colors[1] = Color.parseColor(endRgb.trim { it <= ' ' })
        holder.backColorButton!!.setInCircleColor(*colors)

        // Only the chosen item (the first until a tap) gets the primary-colour outer ring. Every
        // other item is set to line_color, so a recycled view keeps no old ring.
        if (position == clickPosition) {
            holder.backColorButton!!.setOutCircleColor(context.resources.getColor(R.color.colorPrimary))
            circleButton = holder.backColorButton
        } else {
            holder.backColorButton!!.setOutCircleColor(context.resources.getColor(R.color.line_color))

        }

        // The old ring is reset before the tapped button is highlighted, so only one ring shows at
        // a time. If the listener removed the tapped bean, indexOfFirst returns -1 and no bound
        // row matches it.
        holder.backColorButton!!.setOnClickListener {
                val tapped = backdrops[position]
                if (listener != null) {
                    listener!!.onItemClick(position, holder.backColorButton!!)
                }
                // The ring follows the tapped colour, also when the listener moved it in the list.
                clickPosition = backdrops.indexOfFirst { it === tapped }
                circleButton?.setOutCircleColor(context.resources.getColor(R.color.line_color))
                circleButton = holder.backColorButton
                circleButton!!.setOutCircleColor(context.resources.getColor(R.color.colorPrimary))
            }

    }

    /**
     * Both lookups are nullable, but binding dereferences backColorButton with !!, so the item
     * layout must contain PEB_item_ib_backColor.
     */
    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: LinearLayout? = itemView.findViewById<LinearLayout>(R.id.PEB_item_ll_main)
        var backColorButton: CircleButton? = itemView.findViewById<CircleButton>(R.id.PEB_item_ib_backColor)

    }

    interface ItemClickListener {
        fun onItemClick(position: Int, circleButton: CircleButton)
    }
}
