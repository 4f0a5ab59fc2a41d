/*
 * Copies the tutorial URL from a photography response into AppConfig only when its code is 200,
 * leaving it unchanged otherwise.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.bean.apiV2.PhotographyBean

import io.reactivex.functions.Consumer

object PhotographyUrlConsumer : Consumer<PhotographyBean> {
    override fun accept(bean: PhotographyBean) {
        if (bean.code != 200) {
            return
        }
        AppConfig.tutorialUrl = bean.url
    }
}
