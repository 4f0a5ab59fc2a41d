/*
 * Reads and writes the whole history at once as one JSON array string under a single key. A
 * missing key reads as an empty list.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import org.json.JSONArray

/**
 * The search history (newest first), kept in SharedPreferences as a JSON array.
 */
class SpTool(context: Context) {

    private val sp = context.getSharedPreferences("search_cache", Context.MODE_PRIVATE)

    fun getSearchCache(): List<String> {
        val array = JSONArray(sp.getString(KEY_SEARCH, "[]"))
        return List(array.length()) { array.getString(it) }
    }

    /**
     * Stores the list exactly as given, so its order, length and duplicates are the caller's to
     * manage.
     */
    fun saveSearchCache(list: List<String>) = sp.edit().putString(KEY_SEARCH, JSONArray(list).toString()).apply()

    companion object {
        private const val KEY_SEARCH = "search_history"
    }
}
