package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Unknown JSON fields are ignored so newer configs still parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(
    /**
     * This is used to associate the parsable JSON objects with the correct subtype of
     * PreferenceCollections, PreferenceCategories and Preferences. The `NAME` here is the
     * text name so the JSON node type must be a string with one of these values.
     */
    defaultImpl = Preference::class,
    include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME, visible = true
)
/**
 * The "type" string in JSON must equal one of these names exactly; adding a subtype needs an entry
 * here.
 */
@JsonSubTypes(
    JsonSubTypes.Type(value = PreferenceScreen::class, name = "PreferenceScreen"),
    JsonSubTypes.Type(value = PreferenceCategory::class, name = "PreferenceCategory"),
    JsonSubTypes.Type(value = TabbedPreferenceScreen::class, name = "TabbedPreferenceScreen"),
    JsonSubTypes.Type(value = PreferenceTab::class, name = "PreferenceTab"),
    JsonSubTypes.Type(value = SwitchPreference::class, name = "SwitchPreference"),
    JsonSubTypes.Type(value = CheckBoxPreference::class, name = "CheckBoxPreference"),
    JsonSubTypes.Type(value = TimePreference::class, name = "TimePreference"),
    JsonSubTypes.Type(value = EditTextPreference::class, name = "EditTextPreference"),
    JsonSubTypes.Type(value = ListPreference::class, name = "ListPreference"),
    JsonSubTypes.Type(value = ActivityItem::class, name = "ActivityItem"),
    JsonSubTypes.Type(value = ActionItem::class, name = "ActionItem"),
    JsonSubTypes.Type(value = DialogItem::class, name = "DialogItem"),
    JsonSubTypes.Type(value = LawyereseItem::class, name = "LawyereseItem")
)
abstract class PreferenceElement {

    /**
     * Defaults to UNKNOWN until set from JSON or init().
     */
    var id: PrefId = PrefId.UNKNOWN

    var title: String = ""

    var description: String = ""

    /**
     * Read by notifyUpdated(); false keeps the element and its category children out of
     * flatPreferences.
     */
    var visibility: Boolean = true

    open var omnitureKey: String? = null

    open var analyticsKey: String? = null

    open var omnitureApplied: Boolean = false

    open var pageAnalyticsApplied: Boolean = false

    var stringExtra: String? = null

    var summary: String? = null

    var textColor: String? = null

    var backgroundColor: String? = null

    var icon: String? = null

    abstract val typeId: PrefType

    /**
     * Sets the id, title and description; null arguments leave the current values unchanged.
     *
     * @param id Some string id (not a GUID or anything)
     * *
     * @param title Title of the preference
     */
    fun init(id: String?, title: String?, desc: String?) {

        if (null != id) {
            // Goes through setId so the string is uppercased and mapped to UNKNOWN when no
            // constant matches.
            setId(id)
        }

        if (null != title) {
            this.title = title
        }

        if (null != desc) {
            this.description = desc
        }
    }

    /**
     * Set the identifier via a string name; unknown names map to UNKNOWN
     *
     * @param idString
     */
    fun setId(idString: String) {

        // Ensure valid
        try {
            // valueOf throws IllegalArgumentException for a name with no matching constant, which
            // is mapped to UNKNOWN below.
            id = PrefId.valueOf(idString.uppercase())

        } catch (e: IllegalArgumentException) {
            id = PrefId.UNKNOWN
        }
    }

    /**
     * Load ourselves out of something (this should describe how this Preference gets its data out of
     * the SharedPrefs or other and call setValue() with key and default)
     */
    abstract fun load(context: Context)

    override fun toString(): String {
        // Returns the title so list adapters that call toString() show it.
        return title
    }
}
