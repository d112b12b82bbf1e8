/*
 * Maps section names to a bundle of resource ids for each section: logos, widget header,
 * navigation and status bar colors, and a shortcut icon. The fixed instances are built in static
 * fields and registered under upper-case keys in a static map. toUpperCaseValueOf looks a name up
 * there and falls back to DEFAULT. The getters return the stored ids, which still need resolving
 * through Resources before use.
 */
package com.alravik.android.news.staticvalues;

import android.content.Context;

import com.alravik.android.news.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * This class has ab logo image resource int and section name.
 * </p>
 */
public class SectionEnum {

    /**
     * Declared before the instances and the static block, so it already exists when the block
     * fills it; static initializers run in textual order.
     */
    private final static Map<String, SectionEnum> map = new HashMap<String, SectionEnum>();

    /**
     * Each int field holds an id from R (drawable or color), not a resolved image or color value.
     */
    private int abLogoId;

    private int widgetLogoId;

    private int navVerticalLineDividerColor;

    private int navHighlightColor;

    private String sectionName;

    private int statusBarColor;

    private int shortcutIcon;

    private static final SectionEnum NEWS = new SectionEnum(
            "News",
            R.drawable.logo_news,
            R.drawable.widget_header_news,
            R.color.wear_notification_text_color_news,
            R.color.navigation_news_color,
            R.color.navigation_news_status_bar_color,
            R.drawable.shortcut_section_default);
    private static final SectionEnum MONEY = new SectionEnum(
            "Money",
            R.drawable.logo_money,
            R.drawable.widget_header_money,
            R.color.wear_notification_text_color_money,
            R.color.navigation_money_color,
            R.color.navigation_money_status_bar_color,
            R.drawable.shortcut_section_money
    );
    private static final SectionEnum SPORTS = new SectionEnum(
            "Sports",
            R.drawable.logo_sports,
            R.drawable.widget_header_sports,
            R.color.wear_notification_text_color_sports,
            R.color.navigation_sports_color,
            R.color.navigation_sports_status_bar_color,
            R.drawable.shortcut_section_sports
    );
    private static final SectionEnum LIFE = new SectionEnum(
            "Life",
            R.drawable.logo_life,
            R.drawable.widget_header_life,
            R.color.wear_notification_text_color_life,
            R.color.navigation_life_color,
            R.color.navigation_life_status_bar_color,
            R.drawable.shortcut_section_life
    );
    private static final SectionEnum ENTERTAINMENT = new SectionEnum(
            "Entertainment",
            R.drawable.logo_entertainment,
            R.drawable.widget_header_entertainment,
            R.color.wear_notification_text_color_entertainment,
            R.color.navigation_entertainment_color,
            R.color.navigation_entertainment_status_bar_color,
            R.drawable.shortcut_section_entertainment
    );
    private static final SectionEnum TECH = new SectionEnum(
            "Tech",
            R.drawable.logo_tech,
            R.drawable.widget_header_tech,
            R.color.wear_notification_text_color_tech,
            R.color.navigation_tech_color,
            R.color.navigation_tech_status_bar_color,
            R.drawable.shortcut_section_tech
    );
    private static final SectionEnum TRAVEL = new SectionEnum(
            "Travel",
            R.drawable.logo_travel,
            R.drawable.widget_header_travel,
            R.color.wear_notification_text_color_travel,
            R.color.navigation_travel_color,
            R.color.navigation_travel_status_bar_color,
            R.drawable.shortcut_section_travel
    );
    private static final SectionEnum OPINION = new SectionEnum(
            "Opinion",
            R.drawable.logo_opinion,
            R.drawable.widget_header_opinion,
            R.color.wear_notification_text_color_opinion,
            R.color.navigation_opinion_color,
            R.color.navigation_opinion_status_bar_color,
            R.drawable.shortcut_section_opinion
    );
    /**
     * Built with the three-argument constructor, so its widget logo, divider color and shortcut
     * icon are 0 and its section name is null; the getters for those fields return 0 for this
     * instance.
     */
    private static final SectionEnum WEATHER = new SectionEnum(
            R.drawable.logo_weather,
            R.color.navigation_weather_color,
            R.color.navigation_weather_status_bar_color
    );
    /**
     * Fallback returned by toUpperCaseValueOf; it is never put in the map, so only that fallback
     * path returns it.
     */
    private static final SectionEnum DEFAULT = new SectionEnum(
            "default",
            R.drawable.ic_logo_compact,
            R.drawable.widget_header,
            R.color.wear_notification_text_color_news,
            R.color.navigation_news_color,
            R.color.navigation_news_status_bar_color,
            R.drawable.shortcut_section_default);

    /**
     * Reuses the news widget header and colors, with its own logo and shortcut icon.
     */
    private static final SectionEnum VR_STORIES = new SectionEnum(
            "VR Stories",
            R.drawable.logo_vr,
            R.drawable.widget_header_news,
            R.color.wear_notification_text_color_news,
            R.color.navigation_news_color,
            R.color.navigation_news_status_bar_color,
            R.drawable.shortcut_section_vr);

    static {
        // Keys are the upper-case forms that toUpperCaseValueOf produces. A name whose upper-case
        // form is not listed misses and gets DEFAULT; for example, "VR Stories" becomes "VR
        // STORIES", not "VR_STORIES".
        map.put("NEWS", NEWS);
        map.put("MONEY", MONEY);
        map.put("SPORTS", SPORTS);
        map.put("LIFE", LIFE);
        map.put("ENTERTAINMENT", ENTERTAINMENT);
        map.put("TECH", TECH);
        map.put("TRAVEL", TRAVEL);
        map.put("OPINION", OPINION);
        map.put("WEATHER", WEATHER);
        map.put("VR_STORIES", VR_STORIES);
    }

    /**
     * @param sectionName
     * @param abLogoId
     * @param widgetLogoId
     * @param navVerticalLineDividerColor
     * @param navHighlightColor
     * @param statusBarColor
     * @param shortcutIcon
     */
    public SectionEnum(String sectionName,
                       int abLogoId,
                       int widgetLogoId,
                       int navVerticalLineDividerColor,
                       int navHighlightColor,
                       int statusBarColor,
                       int shortcutIcon) {
        this.sectionName = sectionName;
        this.abLogoId = abLogoId;
        this.widgetLogoId = widgetLogoId;
        this.navVerticalLineDividerColor = navVerticalLineDividerColor;
        this.navHighlightColor = navHighlightColor;
        this.statusBarColor = statusBarColor;
        this.shortcutIcon = shortcutIcon;
    }

    /**
     * @param abLogoId
     * @param navHighlightColor
     * @param statusBarColor
     */
    public SectionEnum(int abLogoId,
                       int navHighlightColor,
                       int statusBarColor) {
        // Fields not set here keep Java's defaults: 0 for the ints and null for the name.
        this.abLogoId = abLogoId;
        this.navHighlightColor = navHighlightColor;
        this.statusBarColor = statusBarColor;
    }

    /**
     * Convert to uppercase string then return the enum instance if found or else return the DEFAULT instance
     *
     * @param context
     * @param name
     * @return SectionEnum
     */
    public static SectionEnum toUpperCaseValueOf(String name, Context context) {
        // Locale.US keeps the key independent of the device locale, whose case rules, such as the
        // Turkish dotted and dotless i, could change it. A null name throws NullPointerException
        // here.
        String s = name.toUpperCase(Locale.US);
        // The map is consulted only when the isUsat boolean resource is true; otherwise every
        // name, even "news", yields DEFAULT.
        if (context.getResources().getBoolean(R.bool.isUsat) && map.containsKey(s)) {
            return map.get(s);
        }
        return DEFAULT;
    }

    /**
     * Returns a drawable resource id; the getters below work the same way, and the three color
     * getters return color resource ids.
     */
    public int getAbLogoResourceId() {
        return abLogoId;
    }

    public int getWidgetLogoResourceId() {
        return widgetLogoId;
    }

    public int getNavVerticalLineDividerColor() {
        return navVerticalLineDividerColor;
    }

    public int getNavHighlightColor() {
        return navHighlightColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getShortcutIcon() { return shortcutIcon; }
}
