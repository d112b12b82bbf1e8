/*
 * Checks PreferencesManager round trips through the shared preferences held by
 * PreferencesSynchKeeper. setUp clears them before each test; the keeper keeps one instance for
 * the whole process, so values would otherwise carry over between tests. The tests cover flags
 * whose setter and getter have different names, the monthly paywall meter and its reset date, and
 * followed topics kept in order through remove and re-add. They also cover saved weather locations
 * and their string form, and the recent-search list.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.Parser;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.entities.topics.FollowedTopic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The keeper caches one SharedPreferences for the whole process.
		PreferencesSynchKeeper.getSharedPreferences(context).edit().clear().commit();
	}

	@Test
	public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
		// Each pair below writes with one method and reads with another, so any key mismatch
		// between the two shows up as a failed read.
		assertFalse(PreferencesManager.hasCoachMarkInHomeSeen(context));
		PreferencesManager.setCoachMarkHomeSeen(context, true);
		assertTrue(PreferencesManager.hasCoachMarkInHomeSeen(context));

		PreferencesManager.setCaughtUpUserEdFrontCardSeen(context, true);
		assertTrue(PreferencesManager.hasCaughtUpFrontCardSeen(context));

		PreferencesManager.referrerInfoSent(context, true);
		assertTrue(PreferencesManager.hasSentReferrerInfo(context));

		PreferencesManager.setNightmodeDialogModalSeen(context, true);
		assertTrue(PreferencesManager.hasNightmodeDialogBeenSeen(context));
		// Writing false again has to clear the flag, not just leave it set.
		PreferencesManager.setNightmodeDialogModalSeen(context, false);
		assertFalse(PreferencesManager.hasNightmodeDialogBeenSeen(context));

		PreferencesManager.setNotificationsModalSeen(context, true);
		assertTrue(PreferencesManager.hasNotificationsModalBeenSeen(context));

		PreferencesManager.rateOrLeaveFeedback(context, true);
		assertTrue(PreferencesManager.hasRatedOrLeftFeedback(context));

		PreferencesManager.setAdFreeModalToDisplay(context, true);
		assertTrue(PreferencesManager.shouldDisplayAdFreeModal(context));

		PreferencesManager.incrementLaunchCounterAllTime(context);
		PreferencesManager.incrementLaunchCounterAllTime(context);
		// setUp cleared the preferences, so two increments give exactly 2.
		assertEquals(2, PreferencesManager.getAppLaunchCount(context));

		PreferencesManager.setPublicationsSelectedSiteCode(context, "ABCD");
		assertEquals("ABCD", PreferencesManager.getPublicationSelectedSiteCode(context));

		PreferencesManager.setScoreConferenceCurrentlySelected(context, "NFL");
		// The value is written by the conference setter and read back by the league getter, so
		// both must address the same stored value.
		assertEquals("NFL", PreferencesManager.getScoreFrontModuleLeagueCurrentlySelected(context));

		PreferencesManager.setCrosswordUserInput(context, "Mon", "AB C");
		assertEquals("AB C", PreferencesManager.getCrossWordInput(context, "Mon"));
		PreferencesManager.clearInProgressPuzzle(context, "Mon");
		// Clearing the puzzle removes its input, so the read gives null rather than an empty
		// string.
		assertNull(PreferencesManager.getCrossWordInput(context, "Mon"));
	}

	@Test
	public void meterCountsViewsAndResetsOnceTheMonthHasPassed() {
		// First run: no reset date yet, so the config task resets the meter.
		assertNull(PreferencesManager.getPaywallMeterResetDate(context));
		PreferencesManager.resetMonthlyPaywallMeter(context);

		// Compared after the reset: the reset date lands on the first of the next month, so a
		// MONTH of 2 gives 3, and in December MONTH 11 gives (11 + 1) % 12 = 0, January.
		Calendar today = new GregorianCalendar();
		Calendar resetDate = PreferencesManager.getPaywallMeterResetDate(context);
		assertEquals(1, resetDate.get(Calendar.DAY_OF_MONTH));
		assertEquals((today.get(Calendar.MONTH) + 1) % 12, resetDate.get(Calendar.MONTH));
		// The reset date is not before today, so the meter is not yet due.
		assertFalse(today.after(resetDate));

		int max = PreferencesManager.getMaxMeteredContentViews(context, false);
		PreferencesManager.incrementUsedMeteredContentViews(context);
		PreferencesManager.incrementUsedMeteredContentViews(context);
		assertEquals(2, PreferencesManager.getUsedMeteredContentViews(context));
		// Remaining is the maximum minus used; a maximum of 10 with 2 used, for example, leaves 8.
		assertEquals(max - 2, PreferencesManager.getRemainingMeteredContentViews(context, false));

		// The true flag selects a second maximum; set to 1 while 2 views are used, remaining reads
		// 0 rather than going negative.
		PreferencesManager.setMaxMeteredContentViews(context, true, 1);
		assertEquals(0, PreferencesManager.getRemainingMeteredContentViews(context, true));

		// A reset date that has passed is due: the used views start over.
		PreferencesSynchKeeper.setLongPreference(context, PreferencesManager.PAYWALL_METER_RESET_DATE,
		                                         today.getTimeInMillis() - 1000);
		assertTrue(today.after(PreferencesManager.getPaywallMeterResetDate(context)));
		PreferencesManager.resetMonthlyPaywallMeter(context);
		assertEquals(0, PreferencesManager.getUsedMeteredContentViews(context));
		// After a due reset, used is back to 0 and remaining equals the maximum again.
		assertEquals(max, PreferencesManager.getRemainingMeteredContentViews(context, false));
	}

	@Test
	public void followedTopicsKeepTheirOrderThroughRemoveAndUndo() {
		// The arguments are id, display name, status and position, so t2 is placed at position 1
		// with status 2.
		PreferencesManager.addFollowedTopic(context, "t1", "One", 0, 0);
		PreferencesManager.addFollowedTopic(context, "t2", "Two", 2, 1);
		PreferencesManager.addFollowedTopic(context, "t3", "Three", 1, 2);

		// Removal returns the topic's index in the list; t2 sat at 1, between t1 and t3.
		int index = PreferencesManager.removeFollowedTopic(context, "t2");
		assertEquals(1, index);
		assertFalse(FollowedTopic.isTopicFollowed(context, "t2"));
		// Removing a topic that is not followed gives -1.
		assertEquals(-1, PreferencesManager.removeFollowedTopic(context, "t2"));

		// Re-adding at the returned index restores the order t1, t2, t3, as an undo would.
		PreferencesManager.addFollowedTopic(context, "t2", "Two", 2, index);
		// Changes t3's status from 1 to 2 without moving it.
		PreferencesManager.editFollowedTopicStatus(context, "t3", 2);

		List<String> ids = new ArrayList<>();
		for (FollowedTopic topic : PreferencesManager.getFollowedTopicsList(context)) {
			ids.add(topic.getId());
		}
		assertEquals(Arrays.asList("t1", "t2", "t3"), ids);
		assertEquals(2, FollowedTopic.findTopicById(context, "t2").getFollowedStatus());
		assertEquals("Two", FollowedTopic.findTopicById(context, "t2").getDisplayName());
		assertEquals(2, FollowedTopic.findTopicById(context, "t3").getFollowedStatus());
	}

	@Test
	public void weatherLocationsComeBackInOrder() throws Exception {
		// Paris has a state and Oslo only a latitude, so the test covers both optional fields
		// surviving the save.
		Location paris = Parser.getObjectMapper().readValue("{\"key\":\"p1\",\"name\":\"Paris\",\"state\":\"TX\"}", Location.class);
		Location oslo = Parser.getObjectMapper().readValue("{\"key\":\"o1\",\"name\":\"Oslo\",\"latitude\":59.9}", Location.class);
		assertTrue(PreferencesManager.getWeatherLocations(context).isEmpty());

		PreferencesManager.setWeatherLocations(context, Arrays.asList(paris, oslo));
		List<Location> saved = PreferencesManager.getWeatherLocations(context);
		assertEquals(2, saved.size());
		// The full name joins name and state with a comma.
		assertEquals("Paris, TX", saved.get(0).getFullName());
		assertEquals(59.9, saved.get(1).getLatitude(), 0.0);

		// A round trip through the string form keeps the key.
		Location fromSearch = PreferencesManager.desemiserializeWeatherLoc(PreferencesManager.semiserializeWeatherLoc(oslo));
		assertEquals("o1", fromSearch.getKey());
		// Text that is not a serialized location gives null rather than an exception.
		assertNull(PreferencesManager.desemiserializeWeatherLoc("not a location"));
	}

	@Test
	public void recentSearchesAreNewestFirstWithoutRepeatsAndLimited() {
		// Fills the list up to its limit with q1 through q5, five being the size the assertions
		// below require.
		for (int i = 1; i <= PreferencesManager.MAX_RECENT_SEARCHES; i++) {
			PreferencesManager.setRecentSearch(context, "q" + i);
		}
		// A repeated q2 moves to the front instead of being added again; the new search then
		// pushes out the oldest entry, q1.
		PreferencesManager.setRecentSearch(context, "q2");
		PreferencesManager.setRecentSearch(context, "new, york");

		List<String> searches = PreferencesManager.getRecentSearchesList(context);
		assertEquals(PreferencesManager.MAX_RECENT_SEARCHES, searches.size());
		// Trace: after q1 to q5 the list is q5, q4, q3, q2, q1; q2 gives q2, q5, q4, q3, q1; the
		// new search drops q1, and its comma stays inside one entry.
		assertEquals(Arrays.asList("new, york", "q2", "q5", "q4", "q3"), searches);

		PreferencesManager.clearRecentSearchPreference(context);
		assertTrue(PreferencesManager.getRecentSearchesList(context).isEmpty());
	}
}
