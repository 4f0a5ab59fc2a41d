/*
 * The type bound means a creator can only produce holders that implement MZViewHolder.
 */
package com.cymezo.idPhotoVerify.view.Banner.holder

/** Makes a new holder for each banner page. */
interface MZHolderCreator<VH : MZViewHolder<*>> {
    fun createViewHolder(): VH
}
