// Stand-in for XBanner's page model type (com.stx.xhb.androidx.entity.BaseBannerInfo), not served by the registry.
package com.stx.xhb.androidx.entity

/** A banner page's model; the caller's loader shows it. */
interface BaseBannerInfo
