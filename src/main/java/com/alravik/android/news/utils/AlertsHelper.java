package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * helper class used to manage user subscription to
 * Urban Air ship topics.  While each alert tag/topic
 * is unique to a specific device token, we ensure
 * toggling state of multiple alerts remains in sync with
 * local preferences
 */

public class AlertsHelper {

    /**
     * Tag that setSystemTags always adds to the device's push tags, along with the device model.
     */
    public static final String SEGMENTABLE_TAG = "segmentable";

    /**
     * One shared observable. addAlertsEnabledObserver replaces it, so only the most recent
     * observer registration receives updates.
     */
    private static AlertsEnabledObservable pushEnabledObserable;

    /**
     * Static-only helper; any attempt to create an instance fails.
     */
    public AlertsHelper() {
        throw new AssertionError();
    }

    /**
     * This method will toggle specified alert
     *
     * @param tag        alert tag
     * @param isSelected true to set, false to remove
     * @param context    activity context instance
     */
    public static void toggleTag(final AlertTag tag, final boolean isSelected, final Context context) {

        String selected = "off";
        if(isSelected) {
            selected = "on";
        }

        AnalyticsUtility.trackAction("alerts|"+tag.getOmnitureName()+"|"+selected, context);

        //common processing for asynch callback
        final boolean systemAlertsEnabled = isAtLeastOneSystemAlertEnabled(context);
        final boolean topicAlertsEnabled = isAtLeastOneTopicAlertEnabled(context);
        if (pushEnabledObserable != null) {
            pushEnabledObserable.setCurrentState(systemAlertsEnabled,topicAlertsEnabled);
        }

        UAirship.shared(new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                // Push stays enabled while any system or topic alert is on, not just the tag being
                // toggled.
                toggleTagDirect(airship.getPushManager(),tag,isSelected,systemAlertsEnabled|topicAlertsEnabled);
            }
        });
    }

    /**
     * direct utility to set alert
     *
     * @param manager push manager
     * @param tag     alert tag
     * @param set     true to set, false to remove
     */
    public static void toggleTagDirect(final PushManager manager, final AlertTag tag, final boolean set, final boolean pushEnabled) {

        // The tag set is edited and then written back in full with setTags, so concurrent toggles
        // may overwrite each other's changes.
        Set<String> tagsCurrent = manager.getTags();
        if (set) {
            tagsCurrent.add(tag.getInternalName());
        } else {
            tagsCurrent.remove(tag.getInternalName());
        }

        updatePushAlerts(manager, tagsCurrent, pushEnabled);
    }

    /**
     * Method to set an alert selection.
     *
     * @param topic      the topic to set
     * @param isSelected if alert should be set to true
     * @param context    the context preferences are read from
     */
    public static void toggleFollowTopic(final FollowedTopic topic, final boolean isSelected, final Context context) {

        //set push enabled incorporating both legacy and new topic alerts
        final boolean systemAlertsEnabled = isAtLeastOneSystemAlertEnabled(context);
        final boolean topicAlertsEnabled = isAtLeastOneTopicAlertEnabled(context);

        if (pushEnabledObserable != null) {
            pushEnabledObserable.setCurrentState(systemAlertsEnabled,topicAlertsEnabled);
        }
        UAirship.shared(new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                toggleFollowedTopicDirect(airship.getPushManager(),topic,isSelected,systemAlertsEnabled|topicAlertsEnabled);
            }
        });


    }

    public static void toggleFollowedTopicDirect(final PushManager manager, final FollowedTopic topic, final boolean set, boolean pushEnabled) {

        Set<String> tagsCurrent = manager.getTags();
        if (set) {
            tagsCurrent.add(topic.getPushAlertTag());
        } else {
            tagsCurrent.remove(topic.getPushAlertTag());
        }

        updatePushAlerts(manager, tagsCurrent, pushEnabled);
    }


    //common update to low level push manager
    private static void updatePushAlerts(final PushManager manager, final Set<String> tagsCurrent, final boolean pushEnabled)  {
        // Push enabling is set before the tag set on every update.
        manager.setPushEnabled(pushEnabled);
        manager.setTags(tagsCurrent);
    }


    /**
     * This method will check if push alerts are enabled
     *
     * @param context activity context
     * @return true if at least one alert is selected OR category alert is selected
     */
    public static boolean determineAlertsEnabled(Context context) {

        return (isAtLeastOneSystemAlertEnabled(context) || isAtLeastOneTopicAlertEnabled(context));
    }

    /**
     * True as soon as any configured alert tag's preference is on. Missing preferences count as
     * off.
     */
    private static boolean isAtLeastOneSystemAlertEnabled(Context context) {

        for (AlertTag tag : AlertTagsManager.getAllAlertTags(context).values()) {

            boolean alertTagSelected = PreferencesSynchKeeper.getBooleanPreference(context, tag.getPrefKey(),
                                       false);
            if (alertTagSelected) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only followed status 2 means alerts are on. With no followed topics this returns false.
     */
    private static boolean isAtLeastOneTopicAlertEnabled(Context context) {

        //see if at leat one topic alert is enabled (status 2 = followed and alerted)
        List<FollowedTopic> followedTopicList = PreferencesManager.getFollowedTopicsList(context);
        for (FollowedTopic topic : followedTopicList) {

            if (topic.getFollowedStatus() == 2) {
                return true;
            }
        }

        return false;
    }


    /**
     * This method will update individual alert preferences as well as prefs to
     * store all alerts selected as String. This also ensures all Set Tag call
     * are kept in sync
     *
     * @param manager push manager
     * @param context application context
     */
    public static void synchronizeAlertPrefs(PushManager manager, Context context) {

        // The push provider's tag set is treated as the source of truth. Local alert preferences
        // are overwritten to match it.
        Set<String> alertsFromUrbanAirship = manager.getTags();

        for (AlertTag alertTag : AlertTagsManager.getAllAlertTags(context).values()) {
            PreferencesSynchKeeper.setBooleanPreference(context, alertTag.getPrefKey(), alertsFromUrbanAirship.contains(alertTag.getInternalName()));
        }

        //iterate over followed topics as well (status 2 = followed and alerted, 0 = followed only)
        List<FollowedTopic> followedTopicList = PreferencesManager.getFollowedTopicsList(context);
        for (FollowedTopic topic : followedTopicList) {

            // Topic status moves only between 2 and 0 here; topics with any other status are left
            // unchanged.
            if (topic.getFollowedStatus() == 2
                    && !alertsFromUrbanAirship.contains(topic.getPushAlertTag())) {
                //was set to alert, but not present in push list
                PreferencesManager.editFollowedTopicStatus(context, topic.getId(),0);

            } else if (topic.getFollowedStatus() == 0
                    && alertsFromUrbanAirship.contains(topic.getPushAlertTag()) ) {
                //was set to "not alert" but is present in push list
                PreferencesManager.editFollowedTopicStatus(context, topic.getId(),2);
            }

        }


    }

    /**
     * Method to set system level tags
     *
     * @param airship overall airship
     */
    public static void setSystemTags(UAirship airship) {
        // Adds to the existing tags rather than replacing them, so user alert tags are kept.
        Set<String> tagsCurrent = airship.getPushManager().getTags();
        tagsCurrent.add(AlertsHelper.SEGMENTABLE_TAG);
        tagsCurrent.add(android.os.Build.MODEL);
        airship.getPushManager().setTags(tagsCurrent);
    }

    /**
     * Get a bar delimited list of all push notifications for analytics tracking
     *
     * @param context application context
     * @return bar delimited string of all push tags
     */
    public static String getAlertsString(Context context) {

        StringBuilder stringBuilder = new StringBuilder();
        // i starts at 1 and counts down, so only the first entry gets no leading "|". Example:
        // three tags give "a|null|c". With no tags the result is "".
        int i = 1;

        for (AlertTag alertTag : AlertTagsManager.getAllAlertTags(context).values()) {
            stringBuilder.append(i > 0 ? "" : "|");
            stringBuilder.append(PreferencesSynchKeeper.getBooleanPreference(context, alertTag.getPrefKey(), false) ? alertTag.getAnalyticsName() : "null");
            i--;
        }

        return stringBuilder.toString();
    }

    /**
     * Notifies observers with a Boolean whenever the combined alert-enabled state changes. The
     * type string can limit it to system alerts only or topic alerts only.
     */
    static class AlertsEnabledObservable extends Observable {

        boolean systemOnly;
        boolean topicOnly;
        boolean currentState;

        AlertsEnabledObservable(Context context, Observer observer, String type) {

            //setup any filters first
            if (type != null ) {
                systemOnly = type.contains("system");
                topicOnly = type.contains("followTopics");
            }

            addObserver(observer);
            currentState=false;

            if (!systemOnly) {
                currentState=isAtLeastOneTopicAlertEnabled(context);
            }
            if(!topicOnly) {
                currentState |= isAtLeastOneSystemAlertEnabled(context);
            }

            // The initial state is always sent to the new observer, even when it is false.
            setChanged();
            notifyObservers(new Boolean(currentState));

        }

        void setCurrentState(boolean currentSystemStatus, boolean currentTopicStatus) {
            boolean newState = false;
            if (!systemOnly) {
               newState = currentTopicStatus;
            }
            if(!topicOnly) {
                newState |= currentSystemStatus;
            }

            //only notify if changed
            if (newState!=currentState) {
                currentState=newState;
                setChanged();
                notifyObservers(new Boolean(currentState));
            }

        }
    }


    public static void addAlertsEnabledObserver(Context context, Observer observer, String type) {

        pushEnabledObserable  = new AlertsEnabledObservable(context,observer,type);
    }

    public static void removeAlertsEnabledObserver(Observer observer) {

        if (pushEnabledObserable !=null) {
            pushEnabledObserable.deleteObserver(observer);
        }
        // Clears the shared observable even if a different observer was passed in.
        pushEnabledObserable = null;
    }
}
