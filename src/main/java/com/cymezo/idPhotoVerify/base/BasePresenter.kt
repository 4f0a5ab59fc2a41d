/*
 * A start and stop pair; the screens here call unSubscribe from onStop or onDestroy.
 */
package com.cymezo.idPhotoVerify.base

/**
 * The presenter side of a contract: subscribe() starts its work, unSubscribe() stops it.
 */
interface BasePresenter {
    fun subscribe()

    fun unSubscribe()
}
