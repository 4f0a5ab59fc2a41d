/*
 * Asks the androidx.browser library which installed browser can open Custom Tabs.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

object CustomTabsHelper {
    // The package of a browser that supports Custom Tabs, or null when there is none.
    fun prepare(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
