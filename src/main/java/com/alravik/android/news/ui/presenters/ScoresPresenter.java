/*
 * Drives the scores screen. It either hands a box score URL from the launching Intent to the view
 * or loads the league list, then the chosen league's scores page, then its previous and next date
 * pages. Every request is added to activeRequests so onDestroy can cancel it. The retrieval
 * listeners and the web client hold the presenter weakly and drop results once it is collected.
 * Pages are kept in nativeScoresMap by index and handed to the view only once every page of the
 * batch has answered. Conference selection and refresh replace the current page, while the web
 * client and back handling track box score visibility.
 */
package com.alravik.android.news.ui.presenters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeDate;
import com.alravik.android.content.news.nativescores.entities.NativeFilter;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.news.adapter.NativeScoresAdapter;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresPresenter {

	/**
	 * Everything the presenter reads (Intent extras, preferences, URLs, current page index) and
	 * every display change it makes goes through this interface.
	 */
	public interface ScoresView {

		Intent getIntent();

		String getLeagueFromPreferences();

		void setLeagueInPreferences(String leagueName);

		String getLeaguesUrl();

		void setLeagueSelectedListener(OnLeagueSelectedListener onItemSelectedListener);

		void setConferenceSelectedListener(OnConferenceSelectedListener onConferenceSelectedListener);

		int getNativeScoresPageNumber();

		void trackScores(String leagueName, String tag);

		String getNativeScoresUrl(String leagueName);

		void setBoxScoreWebClient(BoxScoreWebViewclient boxScoreWebViewclient);

		String getNativeProdUrl(String url);

		void onLoadScoresForLeague(String leagueName);

		void showProgressBar();

		void showBoxScores();

		void setBoxScoreListener(NativeScoresAdapter.ScoresItemClickListener scoresItemClickListener);

		void loadBoxScoreUrl(String url);

		void showLoading();

		void updateCurrentNativeScoresPageData(NativeScores scores);

		void onNativeScoresError();

		void showNativeScores();

		void setNativeScoresData(Leagues leagues, List<NativeScores> nativeScores, int pageNumber);

		void setConferenceInPreferences(String conference);

		String getCurrentConferenceId();

		void hideLoading();
	}

	private static final String TRACKING_PREVIEW = "|preview";

	public static final String TRACKING_BOXSCORE = "|boxscore";

	private static final String TRACKING_SUBNAV = "scores|subnav";

	/**
	 * Last league list received; it is passed back to the view with every page data set, including
	 * on orientation changes.
	 */
	private Leagues leagues;
	protected String currentLeague;
	/**
	 * Expected page count for the current batch, previous + 1 + next; the completion check
	 * compares the map size against it.
	 */
	private int numberOfPages;

	/**
	 * Index in the assembled page list to select. It is lowered by one for each failed page at or
	 * before it, because failed pages are left out of that list.
	 */
	private int initialPageNumber;
	/**
	 * Created in setScoresView only when a view with an Intent arrives. Entries are never removed,
	 * so it holds every request made since then.
	 */
	protected List<CancelableRequest> activeRequests;

	/**
	 * Set when the screen was opened straight into a box score; in that mode no leagues or native
	 * scores are loaded.
	 */
	protected boolean isFromBoxScores;
	protected boolean isBoxScoreOnScreen;
	/**
	 * Set when a box score page starts loading, and cleared when it finishes or when back returns
	 * to the native scores.
	 */
	protected boolean isLoadingBoxScores;

	protected ScoresView view;
	/**
	 * Page index to page for the current batch; a failed page is stored as null so it still counts
	 * toward the size. A new map replaces it for each batch.
	 */
	protected Map<Integer, NativeScores> nativeScoresMap;

	public void setScoresView(ScoresView scoresView) {
		this.view = scoresView;

		// onDestroy passes null, so this early return leaves the field cleared and registers
		// nothing.
		if ((view == null) || (view.getIntent() == null)) {
			return;
		}

		view.setLeagueSelectedListener(new OnLeagueSelectedListener());
		view.setConferenceSelectedListener(new OnConferenceSelectedListener());
		view.setBoxScoreListener(new ScoresItemClickClickListener(this));
		view.setBoxScoreWebClient(new BoxScoreWebViewclient(this));

		activeRequests = new ArrayList<CancelableRequest>();

		String boxUrl = view.getIntent().getStringExtra(
				"BOX_SCORE"
		);

		// A box score URL in the Intent skips loading leagues and scores and hands only that URL
		// to the view.
		if (boxUrl != null) {
			isFromBoxScores = true;
			currentLeague = view.getIntent().getStringExtra(
					"CURRENT_LEAGUE_NAME"
			);
			view.trackScores(currentLeague, TRACKING_BOXSCORE);
			view.loadBoxScoreUrl(boxUrl);
		} else {
			isFromBoxScores = false;
			isLoadingBoxScores = false;
			isBoxScoreOnScreen = false;
			view.trackScores(currentLeague, "");
			loadLeagues();
		}
	}

	private void loadLeagues() {
		LeaguesRetrievalListener listener = new LeaguesRetrievalListener(this);

		// An Intent league wins over the stored preference. Removing the extra makes later
		// reloads, such as a refresh with no current league, fall back to preferences.
		if (view.getIntent().getStringExtra("CURRENT_LEAGUE_NAME") != null) {
			listener.setInitialLeague(view.getIntent().getStringExtra("CURRENT_LEAGUE_NAME"));
			view.getIntent().removeExtra("CURRENT_LEAGUE_NAME");
		} else if (view.getLeagueFromPreferences() != null) {
			listener.setInitialLeague(view.getLeagueFromPreferences());
		}

		view.showProgressBar();

		CancelableRequest request = UsatContent.loadLeagues(
				view.getLeaguesUrl(),
				ContentRetriever.CachePolicy.STRICT_FRESHNESS,
				listener
		);


		// Kept so onDestroy can cancel it if the screen goes away first.
		activeRequests.add(request);
	}

	private void loadScoresForLeague(String leagueName) {
		// Set before the request, so league clicks compare against the new league even while its
		// scores are still loading.
		currentLeague = leagueName;

		view.onLoadScoresForLeague(currentLeague);

		NativeScoresRetrievalListener listener = new NativeScoresRetrievalListener(this);

		String url = view.getNativeScoresUrl(leagueName);
		url = view.getNativeProdUrl(url);

		CancelableRequest request = UsatContent.loadNativeScores(
				url,
				ContentRetriever.CachePolicy.STRICT_FRESHNESS,
				listener
		);

		activeRequests.add(request);
	}

	private void refreshScoresForCurrentLeague() {
		if (currentLeague == null) {
			loadLeagues();
			return;
		}

		String url = view.getNativeScoresUrl(currentLeague);

		NativeScoresRetrievalListener listener = new NativeScoresRetrievalListener(this);
		// Makes the view's current page index the initial page again, instead of the fetched
		// date's index.
		listener.setStartingPageNumber(view.getNativeScoresPageNumber());

		CancelableRequest request = UsatContent.loadNativeScores(
				view.getNativeProdUrl(url),
				ContentRetriever.CachePolicy.REFRESH,
				listener
		);
		activeRequests.add(request);
	}

	private void loadScoresForConference(NativeFilter selectedConference) {
		view.setConferenceInPreferences(selectedConference.getDisplay());

		// Relies on the caller having checked that the current page and its filters exist. The id
		// is joined with exactly one slash, so both a/b and a/b/ become a/b/12 for id 12.
		String url = nativeScoresMap.get(view.getNativeScoresPageNumber()).getFilters().getCurrent();
		if ((url != null) && !url.endsWith("/")) {
			url += "/";
		}

		view.showProgressBar();

		url += String.valueOf(selectedConference.getId());

		// The result replaces only the current page, not the whole batch.
		FilteredScoresRetrievalListener listener = new FilteredScoresRetrievalListener(this);

		CancelableRequest request = UsatContent.loadNativeScores(
				view.getNativeProdUrl(url),
				ContentRetriever.CachePolicy.STRICT_FRESHNESS,
				listener
		);

		activeRequests.add(request);
	}

	private void refreshScoresForCurrentConference() {
		// without the current page's filters there is no conference URL, so start over from the leagues
		if ((nativeScoresMap == null) ||
				(nativeScoresMap.get(view.getNativeScoresPageNumber()) == null) ||
				(nativeScoresMap.get(view.getNativeScoresPageNumber()).getFilters() == null)) {
			loadLeagues();
			return;
		}

		String url = nativeScoresMap.get(view.getNativeScoresPageNumber()).getFilters().getCurrent();
		if ((url != null) && !url.endsWith("/")) {
			url += "/";
		}
		// Uses the conference id stored in the view rather than a new selection.
		url += view.getCurrentConferenceId();

		FilteredScoresRetrievalListener listener = new FilteredScoresRetrievalListener(this);

		CancelableRequest request = UsatContent.loadNativeScores(
				view.getNativeProdUrl(url),
				ContentRetriever.CachePolicy.REFRESH,
				listener
		);
		activeRequests.add(request);
	}

	private void loadPreviousAndNext(NativeScores nativeScores) {
		// The fetched page sits after all previous dates: with 2 previous and 3 next, it is index
		// 2 of 6.
		int initialPage = nativeScores.getPrevious().size();
		int totalPages = initialPage + 1 + nativeScores.getNext().size();

		// A new map marks a new batch; listeners from an older batch hold the old map and ignore
		// their results.
		nativeScoresMap = new HashMap<Integer, NativeScores>();
		nativeScoresMap.put(initialPage, nativeScores);

		List<String> urls = new ArrayList<String>(totalPages);

		for (NativeDate nd : nativeScores.getPrevious()) {
			urls.add(nd.getEndpoint());
		}
		// Placeholder for the page already fetched, so each list index equals its page number and
		// the loop below skips it.
		urls.add("");
		for (NativeDate nd : nativeScores.getNext()) {
			urls.add(nd.getEndpoint());
		}

		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			if ((url != null) && !url.equals("")) {
				// Must be built after the new map is in place, because the listener captures the
				// presenter's current map as its batch.
				PreviousAndNextRetrievalListener listener = new PreviousAndNextRetrievalListener(this, i);
				CancelableRequest request = UsatContent.loadNativeScores(
						view.getNativeProdUrl(url),
						ContentRetriever.CachePolicy.STRICT_FRESHNESS,
						listener
				);
				activeRequests.add(request);
			}
		}

		// With no previous or next dates no page request runs, so the completion check runs here.
		PreviousAndNextRetrievalListener.maybeSetNativeScoresData(this);
	}

	/**
	 * Using the data in {@link #nativeScoresMap}, construct a list of the pages (NativeScores objects)
	 * in the correct order, skipping pages that failed to load.
	 */
	private List<NativeScores> assemblePageData() {
		List<NativeScores> scoresList = new ArrayList<NativeScores>();
		if (nativeScoresMap == null) {
			return scoresList;
		}

		// Once a batch is complete, the keys run from 0 to size minus 1. For 3 pages where page 0
		// failed, the map {0: null, 1: A, 2: B} yields [A, B].
		for (int i = 0; i < nativeScoresMap.size(); i++) {
			NativeScores scores = nativeScoresMap.get(i);
			if (scores != null) {
				scoresList.add(scores);
			}
		}

		return scoresList;
	}

	/**
	 * Resends the pages already held, with no network request, selecting whichever page the view
	 * currently shows.
	 */
	public void onOrientationChanged() {
		if (view == null) {
			return;
		}

		int startingIndex = view.getNativeScoresPageNumber();

		view.setNativeScoresData(leagues, assemblePageData(), startingIndex);
	}

	public void onRefresh() {
		if (view == null) {
			return;
		}

		// An empty or missing conference id means the whole league is shown, so the league pages
		// are fetched again; otherwise only the current page is fetched for its conference.
		if ((view.getCurrentConferenceId() == null) || view.getCurrentConferenceId().isEmpty()) {
			refreshScoresForCurrentLeague();
		} else {
			refreshScoresForCurrentConference();
		}
	}

	/**
	 * @return {@code true}, if and only if a box score was showing or loading and the native
	 * scores were shown again instead.
	 */
	public boolean onBackPressedAndHandled() {
		// In box score mode no native scores were ever loaded to return to.
		if (isFromBoxScores) {
			return false;
		}

		if (isBoxScoreOnScreen || isLoadingBoxScores) {
			view.showNativeScores();
			isBoxScoreOnScreen = false;
			isLoadingBoxScores = false;
			return true;
		}

		return false;
	}

	public void onDestroy() {
		// Break the association with the view, to drop references to UI objects
		setScoresView(null);

		// Null when setScoresView never received a view with an Intent.
		if (activeRequests != null) {
			for (CancelableRequest request : activeRequests) {
				if (request != null) {
					request.cancel();
				}
			}
		}
	}

	public class OnConferenceSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
			int currentNativeScoresPageNumber = view.getNativeScoresPageNumber();

			// Selections made before any pages have loaded are ignored.
			if ((nativeScoresMap == null) || nativeScoresMap.isEmpty()) {
				return;
			}

			NativeScores nativeScores = nativeScoresMap.get(currentNativeScoresPageNumber);
			if ((nativeScores == null) || (nativeScores.getFilters() == null) ||
					(nativeScores.getFilters().getFilters() == null) ||
					(position >= nativeScores.getFilters().getFilters().size())) {
				return;
			}

			NativeFilter selectedConference = nativeScores.getFilters().getFilters().get(position);
			String currentId = view.getCurrentConferenceId();

			// Reloads only when the selection differs from the conference stored in the view, so
			// choosing the same one again causes no request or tracking.
			if ((currentId == null) ||
					!currentId.equals(selectedConference.getId())) {
				AnalyticsUtility.trackAction(TRACKING_SUBNAV, selectedView.getContext());
				loadScoresForConference(selectedConference);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class OnLeagueSelectedListener {


		public void onItemSelected(View view, String leagueName) {
			// Needs currentLeague set, which happens once league scores start loading. The match
			// ignores case, so Abc and abc count as the same league.
			if (!currentLeague.equalsIgnoreCase(leagueName)) {
				AnalyticsUtility.trackAction(TRACKING_SUBNAV, view.getContext());
				loadScoresForLeague(leagueName);
			}
		}

	}

	public static class LeaguesRetrievalListener implements ContentRetrievalListener<Leagues> {

		/**
		 * Held weakly so a pending request does not keep the presenter alive; once the presenter
		 * is collected, the result is dropped.
		 */
		private WeakReference<ScoresPresenter> ref;
		private String initialLeague;

		public LeaguesRetrievalListener(ScoresPresenter presenter) {
			this.ref = new WeakReference<ScoresPresenter>(presenter);
			// Empty means no league was requested, so the response's first league is used; that
			// needs a non-empty league list.
			initialLeague = "";
		}

		public void setInitialLeague(String initialLeague) {
			this.initialLeague = initialLeague;
		}

		@Override
		public void onResponse(Leagues leaguesList) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			presenter.leagues = leaguesList;
			if (initialLeague.equals("")) {
				initialLeague = leaguesList.getLeagues().get(0);
			}

			presenter.loadScoresForLeague(initialLeague);
		}

		@Override
		public void onError(Exception e) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			// No leagues and no pages, shown at index 0.
			presenter.view.setNativeScoresData(null, null, 0);
			presenter.view.showNativeScores();
		}
	}

	public static class NativeScoresRetrievalListener
			implements ContentRetrievalListener<NativeScores> {

		private WeakReference<ScoresPresenter> ref;
		private int startingPageNumber;

		public NativeScoresRetrievalListener(ScoresPresenter presenter) {
			this.ref = new WeakReference<ScoresPresenter>(presenter);
			// -1 means there is no page to restore, so the fetched page itself becomes the initial
			// page.
			startingPageNumber = -1;
		}

		@Override
		public void onResponse(NativeScores nativeScores) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			if (startingPageNumber != -1) {
				presenter.initialPageNumber = startingPageNumber;
			} else {
				int prevIndex = nativeScores.getPrevious().size();
				presenter.initialPageNumber = prevIndex;
			}
			// Must be set before loadPreviousAndNext, whose completion check reads it.
			presenter.numberOfPages = nativeScores.getPrevious().size() + 1 + nativeScores.getNext().size();
			presenter.loadPreviousAndNext(nativeScores);
		}

		@Override
		public void onError(Exception e) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			// Keeps the league list but passes no pages.
			presenter.view.setNativeScoresData(presenter.leagues, null, 0);
		}

		public void setStartingPageNumber(int startingPageNumber) {
			this.startingPageNumber = startingPageNumber;
		}
	}

	public static class FilteredScoresRetrievalListener implements ContentRetrievalListener<NativeScores> {

		private WeakReference<ScoresPresenter> ref;

		public FilteredScoresRetrievalListener(ScoresPresenter presenter) {
			this.ref = new WeakReference<ScoresPresenter>(presenter);
		}

		@Override
		public void onResponse(NativeScores nativeScores) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			int currentPageNumber = presenter.view.getNativeScoresPageNumber();
			// The map object stays the same, so page requests still pending from this batch keep
			// delivering into it.
			presenter.nativeScoresMap.remove(currentPageNumber);
			presenter.nativeScoresMap.put(currentPageNumber, nativeScores);

			presenter.view.updateCurrentNativeScoresPageData(nativeScores);
			presenter.view.showNativeScores();
		}

		@Override
		public void onError(Exception e) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			// The pages loaded earlier are shown again after the error.
			presenter.view.onNativeScoresError();
			presenter.view.showNativeScores();
		}
	}

	private static class PreviousAndNextRetrievalListener implements ContentRetrievalListener<NativeScores> {

		private WeakReference<ScoresPresenter> ref;
		private int pageNumber;
		private Map<Integer, NativeScores> scoresMap;

		public PreviousAndNextRetrievalListener(ScoresPresenter presenter, int pageNumber) {
			this.ref = new WeakReference<ScoresPresenter>(presenter);
			this.pageNumber = pageNumber;
			// The batch this listener belongs to; the callbacks below compare it by identity.
			this.scoresMap = presenter.nativeScoresMap;
		}

		@Override
		public void onResponse(NativeScores nativeScores) {
			ScoresPresenter presenter = ref.get();
			if ((presenter == null) || (presenter.nativeScoresMap != scoresMap)) {
				return;
			}

			presenter.nativeScoresMap.put(pageNumber, nativeScores);
			maybeSetNativeScoresData(presenter);
		}

		@Override
		public void onError(Exception e) {
			ScoresPresenter presenter = ref.get();
			if ((presenter == null) || (presenter.nativeScoresMap != scoresMap)) {
				return;
			}

			// Null still takes a key, so the map size can reach numberOfPages and the batch
			// completes.
			presenter.nativeScoresMap.put(pageNumber, null);

			// Failed pages are left out of the list, so the initial index shifts left for each
			// failure at or before it. With initial page 2 and pages 0 and 1 failing, either order
			// ends at 0. If 1 fails first the index becomes 1, then 0 <= 1 gives 0. If 0 fails
			// first it becomes 1, then 1 <= 1 gives 0.
			if (pageNumber <= presenter.initialPageNumber) {
				presenter.initialPageNumber--;
			}
			maybeSetNativeScoresData(presenter);
		}

		private static void maybeSetNativeScoresData(ScoresPresenter presenter) {
			// Waits until every page has an entry, a response or null. With 2 previous and 3 next
			// dates that is 6 entries, including the page fetched first.
			if (presenter.nativeScoresMap.size() == presenter.numberOfPages) {
				List<NativeScores> pageData = presenter.assemblePageData();
				presenter.view.setNativeScoresData(
						presenter.leagues,
						pageData,
						presenter.initialPageNumber
				);
				presenter.view.showNativeScores();
			}
		}
	}

	public static class BoxScoreWebViewclient extends WebViewClient {

		private WeakReference<ScoresPresenter> ref;

		public BoxScoreWebViewclient(ScoresPresenter presenter) {
			this.ref = new WeakReference<ScoresPresenter>(presenter);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			super.onPageStarted(view, url, favicon);
			// Set before the view check, so the flag follows the load even after the view was
			// cleared.
			presenter.isLoadingBoxScores = true;

			if (presenter.view == null) {
				return;
			}

			presenter.view.showProgressBar();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}
			super.onPageFinished(view, url);
			// Pressing back during loading clears this flag, so a page that finishes afterwards is
			// not shown over the native scores.
			if (presenter.isLoadingBoxScores) {
				// make sure that it's still in a state to show the Box Scores
				if (presenter.view == null) {
					return;
				}

				presenter.isLoadingBoxScores = false;

				presenter.view.showBoxScores();
				presenter.isBoxScoreOnScreen = true;
			}
		}
	}

	private static class ScoresItemClickClickListener implements NativeScoresAdapter.ScoresItemClickListener {

		private WeakReference<ScoresPresenter> ref;

		public ScoresItemClickClickListener(ScoresPresenter presenter) {
			this.ref = new WeakReference<ScoresPresenter>(presenter);
		}

		@Override
		public void onBoxScoreClicked(String boxScoreUrl, boolean isBoxScore) {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			// Only the tracking tag differs between a box score and a preview; both load the URL
			// the same way.
			if (isBoxScore) {
				presenter.view.trackScores(presenter.currentLeague, TRACKING_BOXSCORE);
			} else {
				presenter.view.trackScores(presenter.currentLeague, TRACKING_PREVIEW);
			}

			presenter.view.loadBoxScoreUrl(boxScoreUrl);
		}

		/**
		 * The loading indicator shown here is hidden again by onShareLoaded.
		 */
		@Override
		public void onShareClicked() {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			presenter.view.showLoading();
		}

		@Override
		public void onShareLoaded() {
			ScoresPresenter presenter = ref.get();
			if (presenter == null) {
				return;
			}

			presenter.view.hideLoading();
		}
	}
}
