/*
 * Writes through one ActivityStringHelper or SpTool instance and reads through a fresh one. A
 * value passes only if it is stored in preferences, not held by the object.
 */
package com.cymezo.idPhotoVerify.util

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Each value saved by one screen must be read back by another under the same key.
@RunWith(RobolectricTestRunner::class)
class PreferenceStoresTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun activityStringHelperPairsShareTheirKeys() {
        // Before any write, the cancel flag is 1, there is no picture path (null) and the
        // composing string is empty.
        assertEquals(1, ActivityStringHelper(context).cancelFlag())
        assertNull(ActivityStringHelper(context).getPicturePath())
        assertEquals("", ActivityStringHelper(context).loadComposingInfo())
        with(ActivityStringHelper(context)) {
            // recordCancel drops the flag from 1 to 0, as checked below.
            recordCancel()
            save("p.jpg")
            saveComposingInfo("{\"name\":\"a\"}")
            saveBeautyList("[\"b\"]")
            saveUnBeautyList("[\"u\"]")
        }
        val reader = ActivityStringHelper(context)
        assertEquals(0, reader.cancelFlag())
        assertEquals("p.jpg", reader.getPicturePath())
        assertEquals("{\"name\":\"a\"}", reader.loadComposingInfo())
        assertEquals("[\"b\"]", reader.beautyListJson())
        assertEquals("[\"u\"]", reader.unbeautyListJson())
    }

    @Test
    fun searchCacheKeepsOrderAndClears() {
        assertEquals(emptyList<String>(), SpTool(context).getSearchCache())
        // Entries with spaces and quotes come back unchanged and in order. Saving an empty list
        // then reads back as empty, not as the old entries.
        SpTool(context).saveSearchCache(listOf("护照", "一寸", "签证 \"美国\""))
        assertEquals(listOf("护照", "一寸", "签证 \"美国\""), SpTool(context).getSearchCache())
        SpTool(context).saveSearchCache(listOf())
        assertEquals(emptyList<String>(), SpTool(context).getSearchCache())
    }
}
