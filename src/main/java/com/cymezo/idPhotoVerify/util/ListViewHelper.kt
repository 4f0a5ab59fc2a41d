/*
 * Measures every row through the adapter and sets the list's layout height to the sum of the rows
 * plus the dividers between them, so a scrolling parent can show all rows.
 */
package com.cymezo.idPhotoVerify.util

import android.view.View
import android.widget.ListView

/**
 * Sizes a ListView (inside a scrolling parent) to the full height of its rows.
 */
object ListViewHelper {
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val adapter = listView.adapter ?: return
        // Before the first layout the list has no width yet: rows are then measured unbounded.
        val widthSpec = if (listView.width > 0) View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var height = 0
        for (i in 0 until adapter.count) {
            // Builds a new row view for each position, since no convertView is passed.
            val item = adapter.getView(i, null, listView)
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            height += item.measuredHeight
        }
        // Without layout params, nothing is set.
        val params = listView.layoutParams ?: return
        // Example: three rows of 100 px with 2 px dividers give 304. An empty adapter gives 0.
        params.height = height + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
    }
}
