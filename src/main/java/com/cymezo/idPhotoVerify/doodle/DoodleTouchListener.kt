/*
 * Touch callbacks handed to the gesture listener built in DoodleActivity.onReady; both overrides
 * have empty bodies.
 */
package com.cymezo.idPhotoVerify.doodle

import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.e_2
import cn.hzw.doodle.n.f_2

// 不处理选中相关的回调
object DoodleTouchListener : e_2.c_2 {
    override fun a(doodle: IDoodle, x: Float, y: Float) {
    }

    override fun a(doodle: IDoodle, selectableItem: f_2, selected: Boolean) {
    }

}
