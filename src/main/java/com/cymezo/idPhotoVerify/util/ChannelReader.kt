/*
 * Finds a channel name in the installed APK by scanning its zip entries for a name that contains
 * META-INF/channel_. It keeps the rest of that name and caches it in channel.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.text.TextUtils
import java.io.IOException
import java.util.zip.ZipFile

object ChannelReader {

    private var channel: String? = null

    fun getChannel(context: Context): String {
        // Only a non-empty cached value skips the scan, so the APK is reopened on every call until
        // a channel is found.
        if (!TextUtils.isEmpty(channel)) {
            return channel ?: getEmptyChannel()
        }
        val apkPath = context.applicationInfo.sourceDir
        try {
            ZipFile(apkPath).use {
                it.entries().apply {
                    while (hasMoreElements()) {
                        val entryName = nextElement().name
                        if (entryName.contains("META-INF/channel_")) {
                            // An entry META-INF/channel_store1 stores store1; the first matching
                            // entry wins.
                            channel = entryName.replace(Regex("META-INF/channel_"), "")
                            return channel ?: getEmptyChannel()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Read failures are only printed, and the call ends in getEmptyChannel().
            e.printStackTrace()
        }
        return getEmptyChannel()
    }

    fun getEmptyChannel() : String {
        return ""
    }
}
