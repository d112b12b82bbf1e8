/*
 * Keeps a stack of opened screens above a fixed top level and shows the last one. The top level
 * uses PreferenceScreenAdapter, an inner screen uses PreferenceElementsAdapter, and a screen with
 * tab items shows a tab strip. Rows report clicks to this view as the presenter's click listener;
 * the view passes them to the presenter, which calls back the public methods here to push a
 * screen, open a dialog or start an activity. Nothing shows until setTarget registers the view
 * with the presenter, and the host forwards back presses and resume.
 */
package com.alravik.android.news.ui.view.nav

import android.app.Activity
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.adapter.PreferenceElementsAdapter
import com.alravik.android.news.adapter.PreferenceScreenAdapter
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.settings.Action
import com.alravik.android.news.entities.settings.ActionItem
import com.alravik.android.news.entities.settings.ActivityItem
import com.alravik.android.news.entities.settings.CheckBoxPreference
import com.alravik.android.news.entities.settings.ListPreference
import com.alravik.android.news.entities.settings.PrefType
import com.alravik.android.news.entities.settings.PreferenceCollection
import com.alravik.android.news.entities.settings.PreferenceElement
import com.alravik.android.news.entities.settings.SwitchPreference
import com.alravik.android.news.entities.settings.TimePreference
import com.alravik.android.news.ui.activity.ActivityLawyerese
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivitySubscriptionSelection
import com.alravik.android.news.ui.presenters.SettingsPresenter
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.subscriptions.SubscriptionManager
import com.google.android.material.tabs.TabLayout
import java.io.File

/**
 * The settings tab: the top-level screens of the settings tree, and below them the screen (or the
 * tabs of a tabbed screen) the reader opened; back goes up one screen. Driven by
 * [SettingsPresenter], which it answers as its click listener.
 */
class SettingsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SettingsPresenter.SettingsClickListener {

    /**
     * One presenter per view, given to every adapter as its click listener.
     */
    private val presenter = SettingsPresenter()
    /**
     * Hidden except while the current screen has tab items.
     */
    private val tabs = TabLayout(context)
    private val list = RecyclerView(context)

    /** The screens opened below the top level, the last one shown. */
    private val screens = ArrayList<List<PreferenceElement>>()
    /**
     * Set by setData, and empty until the presenter delivers the top level.
     */
    private var topLevel: List<PreferenceElement> = emptyList()

    /** The rows of the screen shown, and their ids when its rows were built. */
    private var shown: List<PreferenceElement> = emptyList()
    /**
     * Compared with the current ids in notifyDataSetChanged to choose between rebinding the rows
     * and building a new adapter.
     */
    private var shownIds: List<Any> = emptyList()

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        tabs.visibility = View.GONE
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each tab's tag is its flat preference list, set in showCurrent. TabLayout
                // selects the first tab added, so that tab's list shows as soon as the tabs are
                // built.
                @Suppress("UNCHECKED_CAST")
                showList(tab.tag as List<PreferenceElement>)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        list.layoutManager = LinearLayoutManager(context)
        column.addView(tabs, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Zero height with weight 1 lets the list take whatever height the tab strip leaves.
        column.addView(list, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Loads the settings; [target] (a preference id) opens the screen holding it. */
    fun setTarget(target: String?) {
        // The target is set first, so it is already in place when the presenter receives the view.
        presenter.setTarget(target)
        presenter.setView(this)
    }

    fun onResume() {
        // Goes through notifyDataSetChanged, so a layout in progress or changed ids are handled
        // the same way as any other refresh.
        notifyDataSetChanged()
    }

    /** Goes up one screen; false at the top level. */
    fun onBackPressed(): Boolean {
        // An empty stack means the top level is showing, and back never leaves the top level.
        if (screens.isEmpty()) {
            return false
        }
        screens.removeAt(screens.size - 1)
        showCurrent()
        return true
    }

    fun setData(preferences: List<PreferenceElement>) {
        topLevel = preferences
        // While an inner screen is open, new top-level data is only stored; it shows once back
        // reaches the top.
        if (screens.isEmpty()) {
            showCurrent()
        }
    }

    fun setSelectedScreen(preferences: List<PreferenceElement>) {
        // The previous screen stays below on the stack, so back returns to it.
        screens.add(preferences)
        showCurrent()
    }

    fun setSelectedTabbedScreen(preferences: List<PreferenceElement>) {
        // Pushed the same way as a plain screen; showCurrent tells the two apart by their tab
        // items.
        setSelectedScreen(preferences)
    }

    /**
     * Rows are built for their positions and fire their listeners when bound: a change asked for
     * while rows are bound waits for the layout, and a screen whose rows changed gets new ones.
     */
    fun notifyDataSetChanged() {
        if (list.isComputingLayout) {
            // RecyclerView throws if its adapter is changed while it computes a layout, so the
            // call is retried after the current pass.
            list.post { notifyDataSetChanged() }
        } else if (list.adapter is PreferenceElementsAdapter && shown.map { it.id } != shownIds) {
            // Reached when the ids of shown, the list the adapter was given, no longer match the
            // snapshot because its contents changed in place: a snapshot of [a, b] against [a, c,
            // b] builds a new adapter.
            showList(shown)
        } else {
            // The top-level adapter, or a screen whose ids still match, only rebinds its rows.
            list.adapter?.notifyDataSetChanged()
        }
    }

    private fun showCurrent() {
        // Tabs from the previous screen are cleared before any new ones are added.
        tabs.removeAllTabs()
        tabs.visibility = View.GONE
        if (screens.isEmpty()) {
            // The top level leaves shown and shownIds as they were; the adapter type check in
            // notifyDataSetChanged keeps them from being used here.
            list.adapter = PreferenceScreenAdapter(topLevel, presenter)
            return
        }
        val screen = screens[screens.size - 1]
        // A screen with any tab item shows only as tabs, and its other rows are not listed.
        val tabItems = screen.filter { it.typeId == PrefType.PREFERENCE_TAB }
        if (tabItems.isEmpty()) {
            showList(screen)
        } else {
            tabs.visibility = View.VISIBLE
            for (tab in tabItems) {
                // Every PREFERENCE_TAB item must be a PreferenceCollection, or this cast throws.
                tabs.addTab(tabs.newTab().setText(tab.title).setTag((tab as PreferenceCollection).flatPreferences))
            }
        }
    }

    private fun showList(preferences: List<PreferenceElement>) {
        shown = preferences
        // The ids are recorded now, so later in-place changes to the list can be detected.
        shownIds = preferences.map { it.id }
        list.adapter = PreferenceElementsAdapter(preferences, presenter)
    }

    /**
     * Null when the context is not itself an Activity; the actions that need an Activity then do
     * nothing.
     */
    private val activity: Activity?
        get() = context as? Activity

    private fun start(intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app can open this", Toast.LENGTH_SHORT).show()
        }
    }

    // SettingsClickListener: rows tell the presenter, which tells the view back what to do

    override fun onPreferenceItemClick(position: Int, item: PreferenceElement) {
        // the top level's rows also hold actions, which open no screen
        if (item is Action) {
            presenter.resolveAction(item)
            return
        }
        // The presenter supplies the rows of the screen that the item opens.
        val next = presenter.getPreferenceList(position, item)
        // The type only decides which setter is called; both end up pushing the list through
        // setSelectedScreen.
        if (item.typeId == PrefType.TABBED_PREFERENCE_SCREEN) {
            setSelectedTabbedScreen(next)
        } else {
            setSelectedScreen(next)
        }
    }

    override fun onCheckBoxPreferenceClicked(preference: CheckBoxPreference) =
        presenter.resolveCheckBoxPreference(preference)

    override fun onSwitchPreferenceClicked(preference: SwitchPreference) =
        presenter.resolveSwitchPreference(preference)

    override fun onListPreferenceClicked(preference: ListPreference, position: Int) =
        presenter.resolveListItem(preference, position)

    override fun onEditTextPreferenceClicked(preference: PreferenceElement, position: Int) =
        presenter.resolveEditItem(preference, position)

    override fun onActionItemClicked(preference: ActionItem) = presenter.resolveActionItem(preference)

    override fun onActivityItemClicked(preference: PreferenceElement) = presenter.resolveActivityItem(preference)

    override fun onLawyereseItemClicked(preference: PreferenceElement) = presenter.resolveLawyereseItem(preference)

    override fun onTimePreferenceClicked(preference: PreferenceElement) = presenter.resolveTimePreference(preference)

    // What the presenter asks the view to start or show

    fun startActivityItem(item: PreferenceElement) {
        (item as? ActivityItem)?.activityClass?.let { start(Intent(context, it)) }
    }

    fun onLawyereseButtonClick(title: String?, url: String?) {
        start(ActivityLawyerese.getIntent(context, title, url))
    }

    fun showSavedArticlesView() {
        // findNavController needs this view inside a navigation host's hierarchy, or it throws.
        findNavController().navigate(R.id.saved_articles_tab)
    }

    fun startEmailSupport() {
        // ACTION_SENDTO with a mailto address to the configured support email offers only email
        // apps, with the app name as the subject.
        val email = ApplicationConfiguration.getAppConfig(context).fireFlyConfig.supportEmail
        start(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name)))
    }

    fun startTwitterSupport(context: Context) {
        start(Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_SUPPORT_URL)))
    }

    fun startReviewApp(context: Context) {
        // The market scheme opens the store page for this app's own package; with no store app
        // installed, start shows the toast.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
    }

    fun startClearCache(context: Context) {
        // Deletes each entry inside the cache directory but not the directory itself; a null
        // listing deletes nothing.
        context.cacheDir.listFiles()?.forEach(File::deleteRecursively)
        Toast.makeText(context, "Cache cleared", Toast.LENGTH_SHORT).show()
    }

    fun showSubscribeDialog() {
        // Confirming goes through the presenter, which decides what to start; cancelling does
        // nothing.
        AlertDialog.Builder(context)
            .setMessage("Subscribe for unlimited access?")
            .setPositiveButton(R.string.okay_button) { _, _ -> presenter.startAccountManagementSubscribe(true) }
            .setNegativeButton(R.string.cancel_button_label, null)
            .show()
    }

    fun startAccountManagementLogin() = SubscriptionManager.launchLogin(context)

    fun startAccountManagementCreateAccount() = SubscriptionManager.launchCreateAccount(context)

    fun startAccountManagementSubscribe(abandon: Boolean) {
        // Needs an Activity; it passes null as the third argument, where startAdFreeSubscribe
        // passes AD_FREE.
        activity?.let { ActivitySubscriptionSelection.PreviewHandler.showPreview(it, abandon, null) }
    }

    /** Play subscriptions are cancelled in the store's subscription page. */
    fun startAccountManagementUnsubscribe() = launchPlayStoreListing()

    fun startAdFreeSubscribe() {
        activity?.let { ActivitySubscriptionSelection.PreviewHandler.showPreview(it, false, AD_FREE) }
    }

    fun startAdFreeUnsubscribe() = launchPlayStoreListing()

    fun launchPlayStoreListing() {
        // The package name is appended to the subscriptions page address, so the page is opened
        // for this app's package.
        start(Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_SUBSCRIPTIONS_URL + context.packageName)))
    }

    fun resetMeterCount() {
        PreferencesManager.resetMonthlyPaywallMeter(context)
    }

    fun clearViewedArticles() {
        PreferencesManager.resetMonthlyPaywallMeter(context)
    }

    fun launchAccessibleSettings() {
        start(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    /** The do-not-sell page of the app's documents (the row shows only with OneTrust on). */
    fun startDoNotSell() {
        start(ActivityLawyerese.getIntent(context, "Do Not Sell",
            ApplicationConfiguration.getAppConfig(context).getDocumentUrl(DO_NOT_SELL)))
    }

    fun recreateActivity() {
        // recreate rebuilds the activity, which applies the current theme and night mode again.
        activity?.recreate()
    }

    /** Turning night mode off while the device is in night mode is confirmed first. */
    fun showNightModeConfirmDialog() {
        AlertDialog.Builder(context)
            .setMessage("Turn off night mode?")
            .setPositiveButton(R.string.okay_button) { _, _ ->
                presenter.updateNightModePreference()
                // The stored preference is updated before the mode changes and the activity is
                // rebuilt. Cancelling rebinds the rows, so the toggle shows its unchanged value
                // again.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                recreateActivity()
            }
            .setNegativeButton(R.string.cancel_button_label) { _, _ -> notifyDataSetChanged() }
            .show()
    }

    fun showSingleSelectorDialog(preference: ListPreference, index: Int) {
        val entries = preference.entries ?: return
        // Without entryValues, the entries also serve as values. The checked item is the index of
        // the current value, and -1, when the value is not found, checks nothing.
        val values = preference.entryValues ?: entries
        AlertDialog.Builder(context)
            .setTitle(preference.title)
            .setSingleChoiceItems(entries.toTypedArray(), values.indexOf(preference.value)) { dialog, which ->
                presenter.onListPreferenceChanged(preference, which)
                // Only this row rebinds, so index must be the row's position in the current
                // adapter; which is an index into entries.
                list.adapter?.notifyItemChanged(index)
                dialog.dismiss()
            }
            .show()
    }

    fun showTimePickerDialog(item: PreferenceElement) {
        val preference = item as TimePreference
        val time = preference.value
        // The picker opens on the stored hour and minute in 12-hour mode. Picking a time saves it
        // first, then tells the presenter and rebinds the rows.
        TimePickerDialog(context, { _, hour, minute ->
            preference.setValue(context, hour, minute)
            presenter.onTimePreferenceChanged(preference)
            notifyDataSetChanged()
        }, time.get(java.util.Calendar.HOUR_OF_DAY), time.get(java.util.Calendar.MINUTE), false).show()
    }

    fun showEditItemDialog(preference: PreferenceElement, index: Int) {
        // The field starts empty. OK hands its text to the presenter and rebinds only the row at
        // index, while cancel discards the text.
        val input = EditText(context)
        AlertDialog.Builder(context)
            .setTitle(preference.title)
            .setView(input)
            .setPositiveButton(R.string.okay_button) { _, _ ->
                presenter.onEditItemSelection(input.text.toString(), preference)
                list.adapter?.notifyItemChanged(index)
            }
            .setNegativeButton(R.string.cancel_button_label, null)
            .show()
    }

    /** Opens an article by its id (the developer "view asset" row). */
    fun launchActivityStandaloneNews(assetId: String) {
        start(ActivityStandaloneNews.getSearchArticleLaunchIntent(context, assetId, SETTINGS_SECTION))
    }

    companion object {
        private const val AD_FREE = "ad_free"
        private const val DO_NOT_SELL = "doNotSell"
        private const val SETTINGS_SECTION = "settings"
        private const val TWITTER_SUPPORT_URL = "https://twitter.com/"
        private const val PLAY_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions?package="
    }
}
