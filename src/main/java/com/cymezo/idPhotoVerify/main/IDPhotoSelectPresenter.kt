/*
 * Starts screens from the photo-select screen. openLocalPic launches LocalPicActivity.
 * openOrderPage builds an order-portal URL with route, token and payment query parameters and
 * opens it in ComposingWebPageActivity under the "url" extra. The presenter keeps no state, and
 * subscribe and unSubscribe do nothing.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cymezo.idPhotoVerify.config.AppConfig

class IDPhotoSelectPresenter(val context: Context) : IDPhotoSelectContract.Presenter {

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }

    override fun openLocalPic() {
        context.startActivity(Intent(context, LocalPicActivity::class.java))
    }

    override fun openOrderPage() {

        // 构建URI
        val builder = Uri.parse("https://orders-portal.example/ipd/").buildUpon()
        // appendQueryParameter encodes each value, so the space and colon in the token and the
        // comma in payment are escaped.
        builder.appendQueryParameter("route_to", "order")
        builder.appendQueryParameter("token", "Bearer ${AppConfig.printPlatformId}:${AppConfig.printPlatformSecret}")
        builder.appendQueryParameter("payment", "wechat,alipay")

        // 构建并启动Intent
        context.startActivity(Intent(context, ComposingWebPageActivity::class.java).apply {
            putExtra("url", builder.toString())
        })
    }
}
