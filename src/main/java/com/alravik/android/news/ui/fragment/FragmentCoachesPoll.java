/*
 * Shows the coaches poll for a league picked in a spinner, and saves that choice in preferences
 * through LeagueManager. A league change, a pull-to-refresh, or onStart without valid cached data
 * all call requestDataForCurrentLeagueAndConference. That method shows the loading state, clears
 * the cached poll, cancels the previous request and starts a new one. CoachesPollFeedRetriever
 * then switches the views to the data or no-data state. Because the instance is retained, the poll
 * and league outlive a rebuild of the views. onStop cancels any pending request.
 */
package com.alravik.android.news.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.CoachesPollAdapter;
import com.alravik.android.news.adapter.FeatureHeaderSpinnerAdapter;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.CustomSpinner;
import com.alravik.android.news.ui.view.FrontSwipeRefreshLayout;
import com.alravik.android.news.ui.view.MultiColumnListView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.List;

public class FragmentCoachesPoll extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FrontSwipeRefreshLayout.OnChildScrollUpListener {

	private static final String LOG_TAG = FragmentCoachesPoll.class.getSimpleName();

	private View coachesPollDataContainer;
	private View textViewNoCoachesPoll;
	private View viewLoadingProgress;
	private MultiColumnListView coachesPollListView;
	private FrontSwipeRefreshLayout coachsPollSwipeToRefresh;

	/**
	 * Null means there is nothing to show; it is cleared at the start of every request.
	 */
	private CoachesPoll currentCoachesPollData;
	private CoachesPoll.League currentLeague;
	private CustomSpinner spinnerLeague;
	private FeatureHeaderSpinnerAdapter leagueSpinnerAdapter;
	/**
	 * Only the most recent request is kept, and it is cancelled when a new one starts or in
	 * onStop.
	 */
	private CancelableRequest activeRequest;

	public FragmentCoachesPoll() {}

	public static FragmentCoachesPoll newInstance(NavModule module) {
		Bundle args = new Bundle();
		args.putSerializable(StringTags.MODULE,module);
		FragmentCoachesPoll fragment = new FragmentCoachesPoll();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The fragment is retained, so onCreate is skipped when its views are rebuilt. The cached
		// poll and league therefore survive.
		setRetainInstance(true);
		currentCoachesPollData = null;
		// Comes from preferences and falls back to the first League constant.
		currentLeague = LeagueManager.getCurrentLeague(getActivity().getApplicationContext());
		leagueSpinnerAdapter = new FeatureHeaderSpinnerAdapter(getActivity(), LeagueManager.getLeagues(), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_coaches_poll, container, false);
		coachesPollDataContainer = root.findViewById(R.id.coachesPollDataContainer);
		coachesPollListView = (MultiColumnListView) root.findViewById(R.id.gridViewScores);
		textViewNoCoachesPoll = root.findViewById(R.id.textViewNoScoresData);
		viewLoadingProgress = root.findViewById(R.id.progressBar);
		spinnerLeague = (CustomSpinner) root.findViewById(R.id.spinner1);
		coachsPollSwipeToRefresh = root.findViewById(R.id.coaches_swipe_refresh);
		coachsPollSwipeToRefresh.setOnRefreshListener(this);
		coachsPollSwipeToRefresh.setOnChildScrollUpListener(this);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		spinnerLeague.setAdapter(leagueSpinnerAdapter);
		// Uses the enum ordinal as the spinner position, which relies on getLeagues listing
		// leagues in declaration order.
		spinnerLeague.setSelection(currentLeague.ordinal());
		spinnerLeague.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected label is turned back into a League. Selecting the current league
				// again, for example in the callback that may follow setSelection, is ignored.
				CoachesPoll.League newLeague = CoachesPoll.League.fromString((String) spinnerLeague.getAdapter().getItem(position));

				if (newLeague != currentLeague) {
					AnalyticsUtility.trackAction("scores|subnav", getActivity().getApplicationContext());
					currentLeague = newLeague;
					LeagueManager.setCurrentLeague(getActivity().getApplicationContext(), currentLeague);
					requestDataForCurrentLeagueAndConference();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing on purpose
			}
		});

		// Cached valid data is shown without a refetch; anything else triggers a new request.
		if (!coachesPollDataValid(currentCoachesPollData)) {
			requestDataForCurrentLeagueAndConference();
		}
		else {
			displayCoachesPollData(false);
		}
		spinnerLeague.getParent().requestLayout();
	}

	@Override
	public void onRefresh() {
		requestDataForCurrentLeagueAndConference();
	}

	@Override
	public boolean canChildScrollUp() {
		// Reports that the list can scroll up when its first child is partly above the top or is
		// not the first row, which holds off the refresh gesture.
		return coachesPollListView.getChildAt(0) != null && (coachesPollListView.getChildAt(0).getTop() < 0
				|| coachesPollListView.getFirstVisiblePosition() > 0);
	}

	private void requestDataForCurrentLeagueAndConference() {
		// LOADING leaves the swipe indicator as it is; only NO_DATA and DATA stop it.
		DisplayState displayState = DisplayState.LOADING;
		updateDisplayState(displayState);

		currentCoachesPollData = null;

		// Tracked for every request, refreshes included.
		AnalyticsUtility.trackCoachesPoll(currentLeague.toString(), getActivity().getApplicationContext());

		Log.d(LOG_TAG, "requestDataForCurrentLeagueAndConference(), currentLeague: " + currentLeague);

		if(activeRequest!=null) {
			activeRequest.cancel();
		}

		// The feed URL is built from the enum's name(), while preferences store its toString().
		activeRequest = UsatContent.loadCoachesPoll(UrlProducer.produceCoachesPollUrl(currentLeague.name()), new CoachesPollFeedRetriever());
	}

	private void updateDisplayState(DisplayState displayState) {
		switch (displayState) {
			case NO_DATA:
				coachesPollDataContainer.setVisibility(View.INVISIBLE);
				textViewNoCoachesPoll.setVisibility(View.VISIBLE);
				viewLoadingProgress.setVisibility(View.GONE);
				coachsPollSwipeToRefresh.setRefreshing(false);
				break;
			case LOADING:
				coachesPollDataContainer.setVisibility(View.INVISIBLE);
				textViewNoCoachesPoll.setVisibility(View.GONE);
				viewLoadingProgress.setVisibility(View.VISIBLE);
				break;
			case DATA:
				coachesPollDataContainer.setVisibility(View.VISIBLE);
				textViewNoCoachesPoll.setVisibility(View.GONE);
				viewLoadingProgress.setVisibility(View.GONE);
				coachsPollSwipeToRefresh.setRefreshing(false);
				break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(activeRequest!=null) {
			activeRequest.cancel();
		}
	}

	/**
	 * With true, missing or empty data switches to NO_DATA; with false, the current display state
	 * is left as it is. A new adapter is built on every call.
	 */
	private void displayCoachesPollData(boolean performNoDataOnNullScoresData) {
		if (coachesPollDataValid(currentCoachesPollData)) {
			Log.d(LOG_TAG, "displayCoachesPollData, coachesPollData was valid and is displayed");
			updateDisplayState(DisplayState.DATA);
			CoachesPollAdapter adapter = new CoachesPollAdapter(getActivity(), currentCoachesPollData);
			coachesPollListView.setAdapter(adapter);
		}
		else if (performNoDataOnNullScoresData) {
			updateDisplayState(DisplayState.NO_DATA);
		}
	}

	/**
	 * Keeps the selected league in preferences across launches.
	 */
	private static class LeagueManager {

		public static CoachesPoll.League getCurrentLeague(Context context) {
			String leagueString = PreferencesManager.getCoachesPollLeagueCurrentlySelected(context);
			// A missing value, or one that valueOf rejects, falls back to the first League
			// constant.
			if (leagueString == null) {
				return getDefaultCoachesPollLeague();
			}
			try {
				return CoachesPoll.League.valueOf(leagueString);
			}
			catch (IllegalArgumentException e) {
				return getDefaultCoachesPollLeague();
			}
		}

		public static List<String> getLeagues() {
			return CoachesPoll.League.getLeagues();
		}

		private static void setCurrentLeague(Context context, CoachesPoll.League league) {
			PreferencesManager.setCoachesPollLeagueCurrentlySelected(context, league.toString());
		}

		private static CoachesPoll.League getDefaultCoachesPollLeague() {
			return CoachesPoll.League.values()[0];
		}
	}

	private class CoachesPollFeedRetriever implements ContentRetrievalListener<CoachesPoll> {
		@Override
		public void onResponse(CoachesPoll response) {
			// A response equal to the current data, or one with no teams, is shown as no data
			// instead of being displayed again.
			if (!response.equals(currentCoachesPollData) && coachesPollDataValid(response)) {
				currentCoachesPollData = response;
				displayCoachesPollData(true);
			}
			else {
				updateDisplayState(DisplayState.NO_DATA);
			}
		}

		@Override
		public void onError(Exception e) {
			updateDisplayState(DisplayState.NO_DATA);
			// The host activity must implement ErrorDialogFragmentListener; any other activity
			// makes this cast throw ClassCastException.
			FragmentDialogError.ErrorDialogFragmentListener listener = (FragmentDialogError.ErrorDialogFragmentListener) getActivity();
			listener.showErrorDialogWithException(e);
			// Keeps the spinner on the league that was asked for (positions are league ordinals).
			spinnerLeague.setSelection(currentLeague.ordinal());
		}
	}

	private enum DisplayState {
		LOADING, NO_DATA, DATA
	}

	/**
	 * Valid means non-null with at least one team; an empty team list counts as no data.
	 */
	private static boolean coachesPollDataValid(CoachesPoll coachesPoll) {
		return coachesPoll != null && coachesPoll.getTeams() != null && coachesPoll.getTeams().size() > 0;
	}
}
