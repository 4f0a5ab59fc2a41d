// Stand-in for the Umeng online-config SDK (com.umeng.onlineconfig), which no served package holds.
package com.umeng.onlineconfig

import android.content.Context

/**
 * The SDK keeps the parameters fetched from Umeng in the app's preferences; with no Umeng here,
 * the store holds what was put there and a parameter never set reads as null.
 */
class OnlineConfigAgent private constructor() {

    fun getConfigParams(context: Context?, key: String): String? =
        context?.getSharedPreferences("onlineconfig", Context.MODE_PRIVATE)?.getString(key, null)

    companion object {
        private val agent = OnlineConfigAgent()

        @JvmStatic
        fun getInstance() = agent
    }
}
