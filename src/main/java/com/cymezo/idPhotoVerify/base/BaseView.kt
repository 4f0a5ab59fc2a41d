/*
 * Generic over the presenter type, so each screen receives its own presenter class.
 */
package com.cymezo.idPhotoVerify.base

/**
 * The screen side of a contract: it is handed the presenter that drives it.
 */
interface BaseView<T> {
    fun setPresenter(presenter: T)
}
