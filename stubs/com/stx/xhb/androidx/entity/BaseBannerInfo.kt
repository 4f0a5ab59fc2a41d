// Stand-in for XBanner's page model type (com.stx.xhb.androidx.entity.BaseBannerInfo), not served by the registry.
package com.stx.xhb.androidx.entity

interface BaseBannerInfo {
    /** The page's image (url, resource id...). */
    fun getXBannerUrl(): Any?

    fun getXBannerTitle(): String?
}
