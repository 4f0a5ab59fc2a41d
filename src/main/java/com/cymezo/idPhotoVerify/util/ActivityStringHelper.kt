/*
 * Thin wrapper over one SharedPreferences file, where each method reads or writes a single key.
 * Writes use apply, so they return at once, and reads later in the same process already see the
 * new value. Every load returns a default when its key was never saved.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context

/**
 * Strings the screens hand on to each other or keep between runs, in SharedPreferences. Each
 * save/load pair shares one key.
 */
class ActivityStringHelper(context: Context) {

    private val sp = context.getSharedPreferences("activity_strings", Context.MODE_PRIVATE)

    // 1 until the tip dialog was cancelled once; TipDialog hides cancel at 0.
    fun cancelFlag(): Int = sp.getInt(KEY_CANCEL, 1)

    /**
     * Only ever writes 0; nothing here sets the flag back to 1, so it stays at 0 for later runs.
     */
    fun recordCancel() = sp.edit().putInt(KEY_CANCEL, 0).apply()

    // The photo file taken by the camera, for the environment check screen.
    fun save(fileName: String) = sp.edit().putString(KEY_PICTURE, fileName).apply()

    /**
     * null until save has been called at least once.
     */
    fun getPicturePath(): String? = sp.getString(KEY_PICTURE, null)

    // "" when nothing was saved.
    fun saveComposingInfo(json: String) = sp.edit().putString(KEY_COMPOSING, json).apply()

    fun loadComposingInfo(): String = sp.getString(KEY_COMPOSING, "") ?: ""

    fun saveBeautyList(json: String) = sp.edit().putString(KEY_BEAUTY, json).apply()

    /**
     * Returns "" before the first saveBeautyList, so parse the JSON only when it is non-empty.
     */
    fun beautyListJson(): String = sp.getString(KEY_BEAUTY, "") ?: ""

    fun saveUnBeautyList(json: String) = sp.edit().putString(KEY_UNBEAUTY, json).apply()

    /**
     * Returns "" before the first saveUnBeautyList, so parse the JSON only when it is non-empty.
     */
    fun unbeautyListJson(): String = sp.getString(KEY_UNBEAUTY, "") ?: ""

    companion object {
        private const val KEY_CANCEL = "tip_cancel"
        private const val KEY_PICTURE = "picture_path"
        private const val KEY_COMPOSING = "composing_info"
        private const val KEY_BEAUTY = "beauty_list"
        private const val KEY_UNBEAUTY = "unbeauty_list"
    }
}
