/*
 * Turns off only the change animations of the default animator; adds, removes and moves keep their
 * default animations.
 */
package com.cymezo.idPhotoVerify.doodle

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Item animator of the colour list and the preview carousel: moving the chosen colour to the
 * front animates the removal and the insertion, while the rebinds that follow happen in place
 * (no cross-fade), so the holders the screen looks up stay the ones on screen.
 */
class DoodleItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
