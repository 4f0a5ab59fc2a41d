package com.cymezo.idPhotoVerify.util

import android.content.Context

object NetInfoCheckUtil {
    fun checkNet(context: Context): Boolean = NetworkUtil.isConnected(context)
}
