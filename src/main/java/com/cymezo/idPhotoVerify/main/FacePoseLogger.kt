/*
 * A Runnable that shows one toast listing the first seven entries of the given array, each after a
 * fixed label; an array shorter than seven throws when run.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger

internal class FacePoseLogger constructor(private val values: IntArray) : Runnable {
    override fun run() {
        AppLogger.showToast(
                "人脸姿态" + values[0] + "\n"
                        + "--" + "眼睛视线" + values[1] + "--" + "双眼水平" + values[2]
                        + "--" + "肩膀水平" + values[3]
                        + "--" + "光线充足" + values[4] + "\n"
                        + "--" + "光线均匀" + values[5] + "--" + "服装突出" + values[6]
        )
    }
}
