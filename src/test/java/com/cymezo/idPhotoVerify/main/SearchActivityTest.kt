/*
 * Drives SearchActivity opened with activity_switch 1. Hot words come from the server's hot_specs,
 * or from the cache_word array when the server is down. A search fills the result list and records
 * the word in a history that later activities read back. words reads any AdapterView's items as
 * strings, so the history checks compare plain lists.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.adapter.SpecsRecyclerAdapter
import com.cymezo.idPhotoVerify.main.CameraKit.toast
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.idPhotoVerify.model.bean.apiV2.HotSpecsBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.photograph.R
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private fun open(): SearchActivity = Robolectric.buildActivity(SearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("activity_switch", 1)).setup().get()

    /**
     * A missing adapter counts as no items, so an empty history reads as an empty list.
     */
    private fun words(a: SearchActivity, id: Int) = a.findViewById<AdapterView<*>>(id).adapter
            .let { ad -> (0 until (ad?.count ?: 0)).map { ad.getItem(it) as String } }

    private fun history(a: SearchActivity) = words(a, R.id.search_history_words)

    private fun search(a: SearchActivity, word: String) {
        a.findViewById<EditText>(R.id.search_edit).setText(word)
        a.findViewById<View>(R.id.search_button).performClick()
    }

    @Test
    fun searchListsSpecsAndOpensDetail() {
        val hot = Gson().fromJson(URL(CameraKit.server() + "hot_specs").readText(), HotSpecsBean::class.java).result
        val a = open()
        waitFor { words(a, R.id.search_hot_words).isNotEmpty() }
        assertEquals(hot, words(a, R.id.search_hot_words))
        search(a, "一寸")
        val list = a.findViewById<RecyclerView>(R.id.search_result_list)
        // Results arrive later. The list must be visible and have at least one child before holder
        // 0 is read.
        waitFor { list.visibility == View.VISIBLE && list.childCount > 0 }
        val h = list.findViewHolderForAdapterPosition(0) as SpecsRecyclerAdapter.Holder
        assertEquals(listOf("一寸", "295×413px", "25×35mm", "10～200KB"),
                listOf(h.specNameView, h.pxView, h.mmView, h.kbView).map { it.text.toString() })
        assertEquals(listOf("一寸"), history(a))
        h.itemView.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SpecInfoActivity::class.java.name, next.component!!.className)
        assertEquals("一寸", (next.getSerializableExtra("spec") as SpecInfo).photo_params!!.spec_name)
        // The detail screen receives the chosen SpecInfo and the same activity_switch the search
        // screen was opened with.
        assertEquals(1, next.getIntExtra("activity_switch", 0))
    }

    @Test
    fun historyIsNewestFirstAtMostTenAndKept() {
        CameraKit.server()
        val a = open()
        // Searches eleven distinct words, then 词5 again. Each wait makes sure the word reached the
        // front of the history before the next search.
        for (w in (1..11).map { "词$it" } + "词5") {
            search(a, w)
            waitFor { history(a).firstOrNull() == w }
        }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.search_no_result).visibility)
        // After 11 searches the cap of ten drops 词1, leaving 11 down to 2. Repeating 词5 moves it
        // to the front without a second copy, giving 5, 11, 10, 9, 8, 7, 6, 4, 3, 2.
        val expected = listOf(5, 11, 10, 9, 8, 7, 6, 4, 3, 2).map { "词$it" }
        assertEquals(expected, history(a))
        // A fresh activity shows the same list, so history outlives one activity. Clearing it
        // outlives the activity too.
        assertEquals(expected, history(open()))
        a.findViewById<View>(R.id.search_history_clear).performClick()
        assertEquals(listOf<String>(), history(a))
        assertEquals(listOf<String>(), history(open()))
    }

    @Test
    fun serverDownBlankAndOffline() = CameraKit.withBase("http://127.0.0.1:1/api/V2/") {
        val a = open()
        waitFor { words(a, R.id.search_hot_words).isNotEmpty() }
        // With hot_specs unreachable, the hot words fall back to the cache_word string array.
        assertEquals(a.resources.getStringArray(R.array.cache_word).toList(), words(a, R.id.search_hot_words))
        search(a, "")
        assertEquals("请先输入关键词", toast())
        search(a, "   ")
        assertEquals("请输入有效内容", toast())
        // With no active network, the search stops at a toast and the word is not added to
        // history.
        shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        search(a, "一寸")
        assertEquals("未检测到网络", toast())
        assertEquals(listOf<String>(), history(a))
    }
}
