/*
 * Checks that SavedContent.refreshIconSet updates each registered SavedArticleIcon when an id is
 * saved or removed outside the icon. It also checks that references whose icon is gone are removed
 * from the set.
 */
package com.alravik.android.news.ui.view

import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class SavedArticleIconTest {

    @Test
    fun registeredIconsShowASaveMadeElsewhereAndCollectedOnesLeaveTheSet() {
        val context = RuntimeEnvironment.getApplication()
        // SavedContent is started up before the icon is initialised, so the icon can read the
        // saved state.
        SavedContent.onAppStartUp(context)
        val icon = SavedArticleIcon(context)
        icon.init("900", R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_gray, "A story")
        // Nothing is saved yet, so init picks the "off" resource, as the shadow's createdFromResId
        // shows.
        assertEquals(R.drawable.ic_fave_off_gray, shadowOf(icon.drawable).createdFromResId)

        val icons: MutableSet<WeakReference<SavedArticleIcon>> = HashSet()
        icons.add(WeakReference(icon))
        // A reference holding null acts as an icon that has already been collected.
        icons.add(WeakReference<SavedArticleIcon>(null))
        // saved from another screen (an article page, a push)
        SavedContent.put("900")
        SavedContent.refreshIconSet(icons)
        assertEquals(R.drawable.ic_fave_on_blue, shadowOf(icon.drawable).createdFromResId)
        assertTrue(icon.isSelected)
        // The size of one shows that refreshIconSet removed the empty reference and kept the live
        // one.
        assertEquals(1, icons.size)

        SavedContent.remove("900")
        SavedContent.refreshIconSet(icons)
        // After the removal, the refresh clears the selection again.
        assertFalse(icon.isSelected)
    }
}
