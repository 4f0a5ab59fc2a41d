/*
 * Implementations are given a Context in both calls, and onBind gets a nullable T, so it must cope
 * with a page that has no data.
 */
package com.cymezo.idPhotoVerify.view.Banner.holder

import android.content.Context
import android.view.View

/** One banner page: createView builds its view, onBind fills it with the page's data. */
interface MZViewHolder<T> {
    fun createView(context: Context): View

    fun onBind(context: Context, position: Int, data: T?)
}
