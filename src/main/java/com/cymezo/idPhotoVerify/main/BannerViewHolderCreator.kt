/*
 * Provides the banner with a fresh ShareActivity.BannerViewHolder each time createViewHolder is
 * called.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.view.Banner.holder.MZHolderCreator
import com.cymezo.idPhotoVerify.view.Banner.holder.MZViewHolder

object BannerViewHolderCreator : MZHolderCreator<MZViewHolder<String>> {
    override fun createViewHolder(): ShareActivity.BannerViewHolder {
        return ShareActivity.BannerViewHolder()
    }
}
