/*
 * Models a followed topic and stores the list as a JSON array string. serializeFollowedTopicList
 * writes the list and deserializeFollowedTopicList reads it back, all or nothing. findTopicById
 * and isTopicFollowed search the list PreferencesManager returns. The id is fixed, but
 * followedStatus can change in place, and a change is kept only once the list is serialized again.
 */
package com.alravik.android.news.entities.topics;

import android.content.Context;

import com.alravik.android.news.utils.PreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic the user follows, as kept in the followed-topics preference.
 * Followed status: 0 = followed without notifications, 1 = daily roundup, 2 = all notifications.
 */
public class FollowedTopic {

	/**
	 * These keys are shared by both serialization methods, so renaming one breaks reading lists
	 * already saved.
	 */
	private static final String ID = "id";
	private static final String DISPLAY_NAME = "displayName";
	private static final String FOLLOWED_STATUS = "followedStatus";

	private final String id;
	private final String displayName;
	/**
	 * Mutable, unlike id and displayName.
	 */
	private int followedStatus;

	public FollowedTopic(String id, String displayName, int followedStatus) {
		this.id = id;
		this.displayName = displayName;
		this.followedStatus = followedStatus;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The topic's name, as analytics reads it; the same as getDisplayName.
	 */
	public String getTopic() {
		return displayName;
	}

	public int getFollowedStatus() {
		return followedStatus;
	}

	public void setFollowedStatus(int followedStatus) {
		this.followedStatus = followedStatus;
	}

	/**
	 * The push tag that carries this topic's alerts: the topic id, which is what incoming push
	 * tags are matched against.
	 */
	public String getPushAlertTag() {
		return id;
	}

	/**
	 * @return the followed topic with this id, or null when it is not followed
	 */
	public static FollowedTopic findTopicById(Context context, String id) {
		// Looks through the whole list on every call and returns the first topic with a matching
		// id.
		for (FollowedTopic topic : PreferencesManager.getFollowedTopicsList(context)) {
			// Entries with a null id are skipped, and a null id argument matches nothing.
			if (topic.getId() != null && topic.getId().equals(id)) {
				return topic;
			}
		}
		return null;
	}

	public static boolean isTopicFollowed(Context context, String id) {
		return findTopicById(context, id) != null;
	}

	/**
	 * Writes the list, in order, as a JSON array of {id, displayName, followedStatus}.
	 */
	public static String serializeFollowedTopicList(List<FollowedTopic> topics) {
		// An empty list gives "[]".
		JSONArray array = new JSONArray();
		try {
			for (FollowedTopic topic : topics) {
				JSONObject object = new JSONObject();
				object.put(ID, topic.id);
				object.put(DISPLAY_NAME, topic.displayName);
				object.put(FOLLOWED_STATUS, topic.followedStatus);
				array.put(object);
			}
		} catch (JSONException e) {
			// A JSONException here is rethrown unchecked, so callers need no catch.
			throw new IllegalStateException(e);
		}
		return array.toString();
	}

	/**
	 * Reads back what serializeFollowedTopicList wrote; null, empty or unreadable text gives an
	 * empty list.
	 */
	public static List<FollowedTopic> deserializeFollowedTopicList(String serialized) {
		List<FollowedTopic> topics = new ArrayList<>();
		// Null or empty text returns the empty list before any parsing.
		if (serialized == null || serialized.isEmpty()) {
			return topics;
		}
		try {
			JSONArray array = new JSONArray(serialized);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// A missing id throws and so empties the whole list; a missing status becomes 0,
				// and a missing name becomes null.
				topics.add(new FollowedTopic(object.getString(ID), object.optString(DISPLAY_NAME, null),
				                             object.optInt(FOLLOWED_STATUS, 0)));
			}
		} catch (JSONException e) {
			// Clearing drops the entries already read, so partly bad text, such as a second entry
			// without an id, yields an empty list rather than a partial one.
			topics.clear();
		}
		return topics;
	}
}
