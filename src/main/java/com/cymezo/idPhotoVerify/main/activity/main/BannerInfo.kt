/*
 * Extends the banner library's tile type with one field, a drawable id that defaults to 0.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import com.stx.xhb.androidx.entity.BaseBannerInfo

/**
 * A home banner tile: image is the placeholder drawable id; MainActivity loads the real image by position.
 */
class BannerInfo : BaseBannerInfo {
    var image: Int = 0
}
