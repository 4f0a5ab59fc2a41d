// Stand-in for Umeng's share SDK entry (com.umeng.socialize.UMShareAPI), not served by the registry.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

/** No share platform is installed here, so no share is pending and results are not for it. */
class UMShareAPI private constructor() {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val instance = UMShareAPI()

        @JvmStatic
        fun get(context: Context): UMShareAPI = instance
    }
}
