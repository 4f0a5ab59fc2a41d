// Stand-in for Umeng's online configuration SDK (com.umeng.onlineconfig.OnlineConfigAgent), not served by the registry.
package com.umeng.onlineconfig

import android.content.Context

/**
 * Values come from the local cache the SDK keeps (SharedPreferences "umeng_onlineconfig"); with
 * no Umeng server here nothing fills it, so a key nobody set reads as absent (null).
 */
class OnlineConfigAgent private constructor() {
    private var debug = false

    /** Would fetch fresh values from Umeng; there is no server, so the cache stays as it is. */
    fun updateOnlineConfig(context: Context) {
        if (debug) android.util.Log.d("OnlineConfigAgent", "no online config server for ${context.packageName}")
    }

    fun setDebugMode(debug: Boolean) { this.debug = debug }

    fun getConfigParams(context: Context?, key: String): String? =
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(key, null)

    companion object {
        const val PREFS = "umeng_onlineconfig"
        private val instance = OnlineConfigAgent()

        @JvmStatic
        fun getInstance(): OnlineConfigAgent = instance
    }
}
