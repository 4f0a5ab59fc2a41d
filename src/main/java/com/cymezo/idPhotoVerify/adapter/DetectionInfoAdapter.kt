package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecResult
import com.cymezo.photograph.R

class DetectionInfoAdapter(
    context: Context,
    checkResult: List<SpecResult>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val checkNames: MutableList<String> = mutableListOf()
    private val passed: MutableList<Boolean> = mutableListOf()

    /**
     * checkNames and passed are parallel lists. Index i of each comes from checkResult[i], so a row's key
     * and its pass flag stay paired. Later changes to checkResult are not seen.
     */
    init {
        val size = checkResult.size
        checkNames.clear()
        passed.clear()
        for (i in 0 until size) {
            checkNames.add(checkResult[i].key)
            passed.add(checkResult[i].value)
        }
    }

    override fun getCount(): Int = checkNames.size

    /**
     * Returns only the key. The pass flag is read from passed by position.
     */
    override fun getItem(position: Int): Any = checkNames[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // Only a fresh inflation looks up the two TextViews. A recycled row already carries its
        // ViewHolder in the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_detection_info, parent, false)
            holder = ViewHolder()
            holder.titleView = view.findViewById<View>(R.id.item_detection_info_title) as TextView
            holder.resultView = view.findViewById<View>(R.id.item_detection_info_result) as TextView

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.titleView!!.text = checkNames[position]
        // Text and colour are both set on every bind because a recycled row may still show the
        // previous row's result.
        changeTextColor(holder.resultView!!, passed[position])

        return view
    }

    private inner class ViewHolder {
        var titleView: TextView? = null
        var resultView: TextView? = null
    }

    // Shows the pass/fail label, highlighting failures in red
    private fun changeTextColor(tv: TextView, pass: Boolean) {
        tv.text = if (pass) "通过" else "不通过"
        tv.setTextColor(Color.parseColor(if (pass) "#000000" else "#ff4e72"))
    }
}
