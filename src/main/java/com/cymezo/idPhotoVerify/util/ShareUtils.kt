/*
 * Builds a plain-text send intent limited to the WeChat package, with the message taken from
 * R.string.share_text.
 */
package com.cymezo.idPhotoVerify.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.cymezo.photograph.R

object ShareUtils {
    // Sends the app's share text to WeChat through the system share intent.
    fun shareTextToWeChat(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.setPackage("com.tencent.mm")
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text))
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.showToast("请先安装微信")
        }
    }
}
