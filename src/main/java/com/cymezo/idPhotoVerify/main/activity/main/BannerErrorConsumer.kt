/*
 * Swallows banner request errors, writing one fixed debug message and dropping the throwable's
 * details.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import com.cymezo.idPhotoVerify.util.AppLogger

import io.reactivex.functions.Consumer

object BannerErrorConsumer: Consumer<Throwable> {
    override fun accept(e: Throwable) {
        AppLogger.debug(" 主页面获取广告图片失败")
    }
}
