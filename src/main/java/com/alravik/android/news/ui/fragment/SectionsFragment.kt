/*
 * Shows the app's navigation sections in a SectionsView and keeps that view alive across fragment
 * recreation by caching it in ActivityNavigation.labelToViewModelMap under the current navigation
 * destination's label. onCreateView reuses the cached view or builds a new one, fills it with
 * navigation loaded from the raw nav config, restores the cached scroll position and stores a
 * fresh entry for the label; onStop then writes the current scroll back into that entry. The
 * expanded module also survives recreation through the saved-instance Bundle. Section taps, search
 * taps and shortcut clearing go to the host context, which onAttach requires to implement the
 * listener interface.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.nav.SectionsView
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.ParselyUtility
import com.alravik.android.news.utils.PreferencesManager

class SectionsFragment : Fragment() {
    private var listener: SectionListFragmentInteractionListener? = null
    private lateinit var label: String
    /**
     * Bundle key built from this class's qualified name plus a suffix, so it does not clash with
     * keys other classes put in the same Bundle.
     */
    private val EXPANDED_MODULE = this::class.qualifiedName + "EXPANDED_MODULE"

    interface SectionListFragmentInteractionListener {
        fun onSectionClicked(navModule: NavModule)
        fun onSettingsIconClicked()
        fun onSearchIconClicked()
        fun clearShortcutModule()
    }

//region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

//endregion

//region init UI

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ParselyUtility.pause()
        val navController = NavHostFragment.findNavController(this)
        val navDestination = navController.currentDestination
        // The label is the key into the shared view cache; a null destination gives the string
        // "null" here, because toString is called on a nullable value.
        label = navDestination?.label.toString()
        val vm = ActivityNavigation.labelToViewModelMap[label]
        // reuse the cached view for this destination if there is one
        val view: View = vm?.view ?: SectionsView(context)
        // Saved state wins over the cached view's own expansion, so the module restored from the
        // Bundle is used first; with neither, null is passed to setData.
        val expandedModule = savedInstanceState?.getSerializable(EXPANDED_MODULE) as? NavModule
            ?: (view as SectionsView).expandedModule
        (view as SectionsView).setData(
            this@SectionsFragment,
            NewsContent.getNavigation(context, R.raw.nav_config, NavigationTransformer()),
            expandedModule
        )
        // Scroll is restored only from a cached entry; a newly built view keeps its default
        // position.
        vm?.let {
            view.restoreScrollState(it.scroll)
        }
        // A new entry replaces the old one, so the old scroll value carries over only through the
        // restore just above until onStop saves again.
        ActivityNavigation.labelToViewModelMap[label] = ActivityNavigation.FragmentViewModel(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only when the fragment is first shown.
        listener?.clearShortcutModule()
    }

//endregion

//region lifecycle

    override fun onStop() {
        super.onStop()
        (view as SectionsView).saveScrollState()?.let {
            // A null scroll state leaves the cached entry as it was.
            ActivityNavigation.labelToViewModelMap[label]?.scroll = it
        }
    }

    override fun onDestroyView() {
        val view = (view as SectionsView)
        view.onDestroy()
        super.onDestroyView()
    }

//endregion

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Safe cast because state can be saved when there is no view; null is then stored, and
        // onCreateView falls back to the view's own expanded module.
        outState.putSerializable(EXPANDED_MODULE, (view as? SectionsView)?.expandedModule)
    }

//region menu

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.sections_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The search item is shown only when the app configuration enables search, and its icon
        // then follows the night-mode preference.
        ApplicationConfiguration.getAppConfig(context).getSearchConfig().run {
            val searchEnabled = searchEnabled()
            menu.findItem(R.id.search_the_app)?.isVisible = searchEnabled
        }
        context?.let { ctx ->
            val isNightModeOn = PreferencesManager.getNightModeEnabled(ctx)
            menu.findItem(R.id.search_the_app)?.apply {
                icon = ContextCompat.getDrawable(ctx, if (isNightModeOn) R.drawable.ic_search_night else R.drawable.ic_search_day)
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.search_the_app -> {
                listener?.onSearchIconClicked()
                true
            }

            // invoke superclass since we don't recognize the menu item.
            else -> super.onOptionsItemSelected(item)
        }
    }

//endregion

//region interaction

    fun navigateToSection(navModule: NavModule) {
        listener?.onSectionClicked(navModule)
    }

    fun scrollToTop() {
        (view as SectionsView).resetScroll()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement the listener fails at attach time with a
        // RuntimeException, so later listener calls can assume it is set until onDetach.
        if (context is SectionListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

//endregion

}
