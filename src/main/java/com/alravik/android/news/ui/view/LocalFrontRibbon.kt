/*
 * Tabs mirror properties, the stored site codes mapped to local properties. A tab's position is
 * its index in that list and, when a pager is bound, its page. Selection flows both ways: a tab
 * pick stores the site code, moves the pager and tells the listener. A page change stores the site
 * code and selects the matching tab silently. The updating flag marks selections made by code, so
 * the tab handler ignores them.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils
import com.google.android.material.tabs.TabLayout

/**
 * Ribbon over the local front: one tab per publication the reader selected (in the order chosen)
 * and an edit entry to change the selection. Picking a tab stores it as the selected publication;
 * bound to the local pager it pages with it.
 */
class LocalFrontRibbon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface ClickListener {
        fun onChangePublicationClicked()
        fun onLocationSelected(localProperty: LocalProperty)
    }

    private val tabs = TabLayout(context)
    private var properties: List<LocalProperty> = emptyList()
    private var clickListener: ClickListener? = null
    private var pager: ViewPager? = null
    /**
     * True while tabs are changed by code, so onTabSelected neither stores nor reports those
     * selections.
     */
    private var updating = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.front_toolbar_color))
        tabs.tabMode = TabLayout.MODE_SCROLLABLE
        // Weight 1 gives the tabs all the width left over after the edit entry.
        addView(tabs, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val edit = TextView(context).apply {
            text = context.getString(R.string.add_local_news_publications)
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setOnClickListener { clickListener?.onChangePublicationClicked() }
        }
        addView(edit, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (updating) return
                // A tab position outside the property list is ignored.
                val property = properties.getOrNull(tab.position) ?: return
                PreferencesManager.setPublicationsSelectedSiteCode(context, property.siteCode)
                // The pager moves only when it is on another page; its page listener then stores
                // the code again and reselects this tab silently.
                pager?.let { if (it.currentItem != tab.position) it.currentItem = tab.position }
                clickListener?.onLocationSelected(property)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        updateTabs()
        updateSelectedTab()
    }

    fun setClickListener(listener: ClickListener?) {
        clickListener = listener
    }

    /** Rebuilds the tabs from the stored selection of publications. */
    fun updateTabs() {
        // Held while rebuilding, so any selection change from the tab layout is not taken for a
        // reader's pick.
        updating = true
        properties = PreferencesManager.getSelectedPublicationsList(context)
            .mapNotNull { Utils.getLocalPropertById(context, it) }
        tabs.removeAllTabs()
        // Tabs are added unselected; selection is left to updateSelectedTab.
        properties.forEach { tabs.addTab(tabs.newTab().setText(it.publicationName), false) }
        updating = false
    }

    /** Selects the tab of the stored selected publication (the first when none matches). */
    fun updateSelectedTab() {
        if (properties.isEmpty()) return
        val selected = PreferencesManager.getPublicationSelectedSiteCode(context)
        // A missing or stale code gives -1, which is raised to 0: with codes [a, b] and c stored,
        // tab 0 is selected without storing a.
        val index = properties.indexOfFirst { it.siteCode == selected }.coerceAtLeast(0)
        updating = true
        // Selected silently, so neither the stored code nor the listener changes here.
        tabs.getTabAt(index)?.select()
        updating = false
    }

    /** Keeps this ribbon and the pager of the local front on the same publication. */
    fun setupWithViewPager(viewPager: ViewPager) {
        pager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Pages beyond the property list are ignored.
                val property = properties.getOrNull(position) ?: return
                PreferencesManager.setPublicationsSelectedSiteCode(context, property.siteCode)
                updating = true
                // Selected silently, so the listener hears only tab picks, not page swipes.
                tabs.getTabAt(position)?.select()
                updating = false
            }
        })
        updateTabs()
        updateSelectedTab()
    }
}
