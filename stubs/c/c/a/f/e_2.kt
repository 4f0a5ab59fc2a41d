// Stand-in for Android-PickerView's OnOptionsSelectListener (obfuscated c.c.a.f.e_2), not served by the registry.
package c.c.a.f

import android.view.View

fun interface e_2 {
    /** Chosen indexes of the three lists, and the clicked view. */
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
