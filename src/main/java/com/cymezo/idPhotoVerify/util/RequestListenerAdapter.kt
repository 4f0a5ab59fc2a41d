/*
 * Joins a grant listener and a deny listener into one OnRequestListener, forwarding each call to
 * its matching listener.
 */
package com.cymezo.idPhotoVerify.util

/**
 * 请求监听适配类
 */
class RequestListenerAdapter(private val grantListener: PermissionHelper.OnGrantListener,private val denyListener: PermissionHelper.OnDenyListener) : PermissionHelper.OnRequestListener {
    override fun onGrant() = grantListener.onGrant()
    override fun onDeny() = denyListener.onDeny()
}
