/*
 * Opens a URL by starting WebPageActivity with the address in the url extra. It first sets up a
 * Custom Tabs builder with toolbar colour, title, close icon and URL bar hiding, and calls
 * CustomTabsHelper.prepare(context).
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.browser.customtabs.CustomTabsIntent
import com.cymezo.idPhotoVerify.main.WebPageActivity
import com.cymezo.photograph.R

object WebPageLauncher {

    fun openWebPage(url: String, context: Context) {
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(context.resources.getColor(R.color.colorPrimary))
        builder.setShowTitle(true)
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.arrow_icon))
        builder.enableUrlBarHiding()
        builder.build()
        CustomTabsHelper.prepare(context)
        val intent = Intent(context, WebPageActivity::class.java)
        // The extra key must match the one WebPageActivity reads.
        intent.putExtra("url", url)
        context.startActivity(intent)
    }
}
