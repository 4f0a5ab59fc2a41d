/*
 * Receives WeChat payment callbacks: onCreate and onNewIntent both pass the delivered intent to
 * the SDK's handleIntent, with this activity as the handler, and onNewIntent also replaces the
 * stored intent. When a response arrives, onResp sends its errCode as a local broadcast and
 * finishes. An intent the SDK does not handle finishes the activity at once, and requests are
 * ignored.
 */
package com.cymezo.photograph.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat hands its pay result here; it goes on to the pay screens as the local broadcast
 * "wechat_payment_action" with "code" = errCode (0 paid, -2 cancelled).
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("wechat_payment_action").putExtra("code", resp.errCode))
        finish()
    }
}
