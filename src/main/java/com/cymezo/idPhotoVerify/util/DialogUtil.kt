/*
 * Adds a DialogFragment through a fragment transaction. commitAllowingStateLoss avoids the
 * exception that commit throws once the activity state is saved.
 */
package com.cymezo.idPhotoVerify.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogUtil {
    // Shows the dialog unless it is already added; allowed after the state was saved.
    fun showDialog(manager: FragmentManager, dialog: DialogFragment, tag: String) {
        if (dialog.isAdded) return
        manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
    }
}
