/*
 * Checks that SavedContent loads the ids PreferencesManager holds at start-up and writes its list
 * back there after each put, remove or clear. Ids keep the order they were first saved in.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.utils.prefs.PreferencesManager
import com.alravik.android.news.entities.SavedContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SavedContentTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun savingAndUnsavingKeepsTheListInSaveOrderAcrossRestarts() {
        // ids stored by an earlier run come back at start-up
        PreferencesManager.setSavedArticleIds(context, listOf("10", "11"))
        // Loading must come before any put or remove, so the list starts from the stored ids
        // rather than from empty.
        SavedContent.onAppStartUp(context)
        assertEquals(listOf("10", "11"), SavedContent.savedArticles.savedArticlesIds)

        SavedContent.put("12")
        SavedContent.put("10") // saved already: stays where it is
        SavedContent.remove("11")
        assertTrue(SavedContent.isFavorite("12"))
        assertFalse(SavedContent.containsKey("11"))
        assertEquals(2, SavedContent.size())
        // Trace: [10, 11], then put 12 gives [10, 11, 12], putting 10 again changes nothing, and
        // removing 11 gives [10, 12]. The stored list matches without any explicit save, so each
        // change writes through.
        assertEquals(listOf("10", "12"), PreferencesManager.getSavedArticleIds(context))

        // Clearing empties both the in-memory list and the stored ids.
        SavedContent.clear()
        assertEquals(0, SavedContent.savedArticles.size())
        assertEquals(emptyList<String>(), PreferencesManager.getSavedArticleIds(context))
    }
}
