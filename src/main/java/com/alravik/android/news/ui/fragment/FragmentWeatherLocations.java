/*
 * Manages the user's ordered list of saved weather locations in a drag-reorderable list, plus a
 * separate live-location row whose state follows the location permission. The list lives in the
 * `locations` field, which also backs the adapter; every edit is written through
 * PreferencesManager, and onResume reloads it and merges any search result passed in the
 * activity's intent. Adding the current location runs from a permission check, through a
 * LocationUtility fix, to a weather search by latitude and longitude whose first result is
 * appended. A flag kept in the saved state lets a current-location search cut short by onStop
 * start again in onStart after the fragment is recreated.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.commonsware.cwac.tlv.TouchListView;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.location.LocationUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityWeatherLocations;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.WeatherLocationUpdateUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentWeatherLocations extends ListFragment {
	private static final String LOG_TAG = FragmentWeatherLocations.class.getSimpleName();
	/**
	 * Checked by roomForAnotherWeatherLocation before either add action in the options menu
	 * starts.
	 */
	private static final int MAX_NUM_OF_WEATHER_LOCATIONS = 10;
	/**
	 * Bundle key; the canonical class name prefix keeps it apart from other keys stored in the
	 * same saved-state bundle.
	 */
	private static final String WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG = FragmentWeatherLocations.class.getCanonicalName() + "WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG";

	private InlineErrorView inlineErrorView;
	private View liveLocationView;
	private int defaultTextColor;
	private boolean hasCoarseLocation;
	private boolean hasFineLocation;
	private boolean liveLocationRequested;

	private TouchListView tlv;
	private IconicAdapter adapter = null;
	private ArrayList<Location> locations = new ArrayList<>();
	private AlertDialog dialog;
	/**
	 * A value of -1 means no row has been long-pressed yet; the confirm dialog removes a row only
	 * when this is 0 or more.
	 */
	private int pressedItem = -1;
	/**
	 * Set before the fragment starts and consumed once in onStart, which clears it before acting.
	 */
	private boolean jumpToAddCurrentLocationOnStart = false;
	private boolean jumpToLiveLocationOnStart = false;
	/**
	 * True from getCurrentLocation until stopSearchingForCurrentLocation runs; onStop and
	 * onSaveInstanceState both read it.
	 */
	private boolean isCurrentlySearchingForCurrentLocation = false;
	//whether if searching for the current location is in progress in the previous orientation
	private boolean wasSearchingForCurrentLocationInPreviousOrientation = false;
	//whether if searching for the current location is in progress in the current orientation
	private boolean wasSearchingForCurrentLocationInCurrentOrientation = false;


	private LocationUtility locationUtility;
	private ContentRetrievalListener<Location[]> locationsListener;
	private CancelableRequest activeLocationsRequest;

	/**
	 * ArrayAdapter keeps the list it is given, so remove and insert reorder `locations` itself.
	 * For example, a drop from 2 to 0 takes the third item out and puts it at the front, and the
	 * new order is then saved.
	 */
	private TouchListView.DropListener onDrop = (from, to) -> {
		Location item = adapter.getItem(from);

		adapter.remove(item);
		adapter.insert(item, to);

		// getActivity can return null once the fragment is detached; the reorder then stays in
		// memory only.
		if (getActivity() != null) {
			PreferencesManager.setWeatherLocations(getActivity()
					.getApplicationContext(), locations);
			// The selected index is reset to the first entry, since positions have shifted.
			PreferencesManager.setSelectedWeatherLocation(getActivity().getApplicationContext(), 0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate");
		// query the package manager to see if this device has coarse or fine location
		PackageManager pm = getActivity().getPackageManager();
		// Network location counts as coarse and GPS as fine; if neither is present, the
		// add-current menu item and the matching error button are left out.
		hasCoarseLocation = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
		hasFineLocation = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		setHasOptionsMenu(true);
		// Restores the flag written in onSaveInstanceState so that onStart can restart an
		// interrupted search.
		if (savedInstanceState != null) wasSearchingForCurrentLocationInPreviousOrientation = savedInstanceState.getBoolean(WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View fragmentView = inflater.inflate(R.layout.fragment_weather_locations, container, false);
		liveLocationView = fragmentView.findViewById(R.id.live_location);
		TextView liveLocationTextView = liveLocationView.findViewById(R.id.label);
		// Kept so that updateLiveLocationView can restore the label's color after it was turned
		// blue.
		defaultTextColor = liveLocationTextView.getCurrentTextColor();

		inlineErrorView = fragmentView.findViewById(R.id.inlineErrorView);
		return fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Built again on each start; OK removes the row recorded in pressedItem by the long-click
		// listener below.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_weather_remove_location_title)
				.setMessage(R.string.dialog_confirmation_message)
				.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
					if (pressedItem >= 0) {
						removeItem(pressedItem);
					}
				})
				.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
				.create();

		tlv = (TouchListView) getListView();
		tlv.setOnItemLongClickListener((parent, view, position, id) -> {
			// Long clicked item
			pressedItem = position;
			dialog.show();
			// Returning true marks the long press as handled.
			return true;
		});

		adapter = new IconicAdapter();
		setListAdapter(adapter);

		tlv.setDropListener(onDrop);

		updateLiveLocationView();

		// Adding the current location takes precedence over the live-location request. Each flag
		// is cleared before acting, so it fires only once.
		if (jumpToAddCurrentLocationOnStart || wasSearchingForCurrentLocationInPreviousOrientation) {
			jumpToAddCurrentLocationOnStart = false;
			wasSearchingForCurrentLocationInPreviousOrientation = false;
			trySearchForCurrentLocationAndShowDialog();
		} else if (jumpToLiveLocationOnStart) {
			jumpToLiveLocationOnStart = false;
			requestLiveLocation();
		}
	}

    @Override
    public void onStop() {
        super.onStop();
        //manually cancel search for current location, if any
        if (isCurrentlySearchingForCurrentLocation) {
            // Passing true also dismisses the dialog in the `dialog` field, if any, while the
            // fragment is stopped.
            stopSearchingForCurrentLocation(true);
            //save a state in case the fragment restores
            wasSearchingForCurrentLocationInCurrentOrientation = true;

        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores true if a search is running now or was stopped by onStop, so a recreated fragment
		// resumes it.
		outState.putBoolean(WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG,
				wasSearchingForCurrentLocationInCurrentOrientation || isCurrentlySearchingForCurrentLocation);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are the source of truth, so the list is rebuilt from them on every resume.
		ArrayList<Location> savedLocations = PreferencesManager.getWeatherLocations(getActivity().getApplicationContext());

		String locationSearchResultsData = getActivity().getIntent().getStringExtra(StringTags.SEARCH_RESULTS);
		if (locationSearchResultsData != null) {
			// Removing the extra means a later resume will not add the same search result again.
			getActivity().getIntent().removeExtra(StringTags.SEARCH_RESULTS);
			// Null when the string cannot be turned back into a location; duplicates are skipped
			// by the contains check using Location equality.
			Location newLocation = PreferencesManager.desemiserializeWeatherLoc(locationSearchResultsData);

			if (newLocation != null && !savedLocations.contains(newLocation)) {
				savedLocations.add(newLocation);
				// The action name ends with the new count, e.g. "weatherlocation|added3" when this
				// makes three locations.
				AnalyticsUtility.trackAction("weatherlocation|added" + savedLocations.size(), getActivity().getApplicationContext());
				PreferencesManager.setWeatherLocations(getActivity(), savedLocations);
			}
		}

		// Filled in place rather than replaced, because the adapter holds this exact list
		// reference.
		locations.clear();

		for (Location l : savedLocations) {
			locations.add(l);
		}
		adapter.notifyDataSetChanged();

		// The empty-list message shows only when there are no saved locations and no location
		// permission.
		tryTriggerNoLocationsError(locations.size() == 0 && !isLiveLocationActive());
	}

	/**
	 * Removing through the adapter also removes from `locations`, which is then saved; the
	 * selection returns to index 0.
	 */
	public void removeItem(int index) {
		Location location = adapter.getItem(index);
		adapter.remove(location);
		if (adapter.getCount() == 0 && !isLiveLocationActive()) tryTriggerNoLocationsError(true);
		tlv.unExpandViews(true);
		PreferencesManager.setWeatherLocations(getActivity().getApplicationContext(), locations);
		PreferencesManager.setSelectedWeatherLocation(getContext(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_weather_locations, menu);
		// Without any location feature, only search remains as a way to add a location.
		if (!hasCoarseLocation && !hasFineLocation) menu.removeItem(R.id.button_add_current);
	}
	
	/**
	 * With 9 locations this returns true; with 10 it returns false.
	 */
	public boolean roomForAnotherWeatherLocation() {
		return locations.size() < MAX_NUM_OF_WEATHER_LOCATIONS;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.button_add_current) {
			boolean roomForAnotherLocation = roomForAnotherWeatherLocation();
			if (roomForAnotherLocation) trySearchForCurrentLocationAndShowDialog();
			else ((ActivityWeatherLocations) getActivity()).displayTooManyLocationsError();
			return roomForAnotherLocation;
		} else if (id == R.id.button_search_locations) {
			boolean roomForAnotherLocation = roomForAnotherWeatherLocation();
			if (roomForAnotherLocation) getActivity().onSearchRequested();
			else ((ActivityWeatherLocations) getActivity()).displayTooManyLocationsError();
			return roomForAnotherLocation;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * With permission already granted, the search starts at once. Otherwise permission is
	 * requested with request code 3, and onLocationPermissionGranted continues with
	 * getCurrentLocation unless a live-location request is pending.
	 */
	private void trySearchForCurrentLocationAndShowDialog() {
		if (isLiveLocationActive()) {
			getCurrentLocation();
		} else {
			PermissionsUtility.requestLocationPermission(getActivity(), 3);
		}
	}

	public void getCurrentLocation() {
		// The fix found is looked up by its lat/long and the location there added to the list.
		isCurrentlySearchingForCurrentLocation = true;
		// The callback ignores the lat/long argument and passes the Android location on for the
		// city lookup.
		LocationUtility.getInstance(getActivity(), (latLong, location) -> getCityNameFromLatLong(location)).updateLocation();
	}

	/**
	 * Cancels any lookup in flight; the dialog is dismissed only when errors are to be suppressed.
	 */
	private void stopSearchingForCurrentLocation(boolean suppressErrors) {
	    if (activeLocationsRequest != null) activeLocationsRequest.cancel();

	    if (suppressErrors && dialog != null) dialog.dismiss();
	    isCurrentlySearchingForCurrentLocation = false;
    }
	
	/**
	 * Give the lat/long and get city name from usatoday content provider. If city found and doesn't already
	 * exist in locations list, then add it.
	 */
	private void getCityNameFromLatLong(android.location.Location location) {
		
		// Only the first result is used. An empty array is treated as a failure, and a null first
		// result ends the search without any change.
		locationsListener = new ContentRetrievalListener<Location[]>() {

			@Override
			public void onResponse(Location[] results) {

				if (results.length > 0) {
					stopSearchingForCurrentLocation(true);

					if (results[0] != null) {
						if (!locations.contains(results[0])) {
							locations.add(results[0]);

							tryTriggerNoLocationsError(false);

							AnalyticsUtility.trackAction("weatherlocation|added" + locations.size(), getActivity().getApplicationContext());
							PreferencesManager.setWeatherLocations(getActivity(), locations);

							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), R.string.weather_location_already_exists, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					onError(new Exception());
				}
			}

			@Override
			public void onError(Exception error) {
				stopSearchingForCurrentLocation(true);

				// A missing network picks the network message; any other error, including null,
				// picks the generic one.
				int errorMessageId = (error != null && error instanceof NoNetworkConnectionException) ?
						R.string.dialog_weather_cannot_access_location_message_network :
						R.string.dialog_weather_cannot_access_location_message_unknown;

				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.dialog_weather_cannot_access_location_title)
						.setMessage(errorMessageId)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
						.show();
			}
		};

		// Cancelling the previous request means only the lookup for the latest fix can report
		// back.
		if (activeLocationsRequest != null) activeLocationsRequest.cancel();
		// The query is "lat,long" built from float casts, so e.g. 38.8977 and -77.0365 become
		// "38.8977,-77.0365" with fewer printed digits than the doubles would give.
		activeLocationsRequest = UsatContent.loadWeatherSearchResults(UrlProducer.produceWeatherSearchUrl(getActivity()
				.getApplicationContext(), (float) location.getLatitude() + "," + (float) location.getLongitude()), locationsListener);
	}
	
	public void jumpToAddCurrentLocationWhenReady(boolean addLocation) {
		jumpToAddCurrentLocationOnStart = addLocation;
	}

	public void jumpToLiveLocationWhenReady(boolean liveLocationActive) {
		jumpToLiveLocationOnStart = liveLocationActive;
	}

	public void tryTriggerNoLocationsError(final boolean triggerError) {
		// Reset clears any earlier message and buttons before the view is rebuilt or hidden.
		inlineErrorView.reset();

		if (triggerError) {
			inlineErrorView.setErrorMessage(R.string.error_message_weather_no_locations);

			// The current-location button takes slot 0 only when the device has location hardware;
			// otherwise the search button moves into slot 0.
			int nextButtonIndex = 0;
			if (hasCoarseLocation || hasFineLocation) {
				inlineErrorView.configureButton(0, R.string.error_message_weather_add_current_location, view -> trySearchForCurrentLocationAndShowDialog());
				nextButtonIndex++;
			}
			inlineErrorView.configureButton(nextButtonIndex, R.string.error_message_weather_add_location_by_search, view -> getActivity().onSearchRequested());
			inlineErrorView.setVisibility(View.VISIBLE);
		} else {
			inlineErrorView.setVisibility(View.GONE);
		}
	}

	public boolean isLiveLocationActive() {
		// The live location counts as active exactly when the location permission is held; there
		// is no separate setting.
		return PermissionsUtility.hasLocationPermissions(getContext().getApplicationContext());
	}

	private void requestLiveLocation() {
		// Tells onLocationPermissionGranted that this grant is for the live row, not for adding
		// the current location.
		liveLocationRequested = true;
		PermissionsUtility.requestLocationPermission(getActivity(), 3);
	}

	/**
	 * A live-location grant refreshes the row and selects index 0; any other grant starts a
	 * current-location search.
	 */
	public void onLocationPermissionGranted() {
		if (liveLocationRequested) {
			liveLocationRequested = false;
			updateLiveLocationView();
			PreferencesManager.setSelectedWeatherLocation(getContext(), 0);
		} else getCurrentLocation();
	}

	/**
	 * With permission, the row shows the last cached live location or, if none, a default label
	 * while a fresh fix is fetched; the listener redraws the row when that update succeeds.
	 * Without permission, the row is styled blue and a click requests permission.
	 */
	private void updateLiveLocationView() {
		TextView liveLocationTextView = liveLocationView.findViewById(R.id.label);
		ImageView liveLocationIcon = liveLocationView.findViewById(R.id.icon);

		if (isLiveLocationActive()) {
			Location lastLiveLocation = PreferencesManager.getLastLiveWeatherLocation(getContext());

			if (lastLiveLocation != null) {
				liveLocationTextView.setText(lastLiveLocation.getFullName());
			} else {
				liveLocationTextView.setText(R.string.weather_live_location_active_default);
				WeatherLocationUpdateUtility weatherLocationUpdateUtility = new WeatherLocationUpdateUtility(getContext(),
						new WeatherLocationResponseListener(this));
				locationUtility = LocationUtility.getInstance(getActivity(), weatherLocationUpdateUtility);
				locationUtility.updateLocation();
			}

			liveLocationTextView.setTextColor(defaultTextColor);
			liveLocationIcon.setImageResource(R.drawable.ic_near_me);
		} else {
			liveLocationView.setOnClickListener(new LiveLocationClickListener(getActivity()));
			liveLocationTextView.setText(R.string.weather_live_location);
			liveLocationTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.usat_blue));
			liveLocationIcon.setImageResource(R.drawable.ic_near_me_blue);
		}
	}

	/**
	 * Static, holding only a weak reference, so a pending location update does not keep the
	 * fragment reachable.
	 */
	static class WeatherLocationResponseListener implements WeatherLocationUpdateUtility.WeatherLocationResponseListener {
		private WeakReference<FragmentWeatherLocations> ref;

		public WeatherLocationResponseListener(FragmentWeatherLocations ref) {
			this.ref = new WeakReference<FragmentWeatherLocations>(ref);
		}

		@Override
		public void onLocationUpdateResponse(boolean success) {
			// On a failed update the default label stays in place.
			if (success) {
				FragmentWeatherLocations containingFragment = ref.get();

				if (containingFragment != null) {
					containingFragment.updateLiveLocationView();
				}
			}
		}
	}
	
	/**
	 * Backed by `locations`; rows are recycled through convertView when one is supplied, and only
	 * the label text is set.
	 */
	class IconicAdapter extends ArrayAdapter<Location> {

		IconicAdapter() {
			super(getActivity(), R.layout.touchlistview_row, locations);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;

			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.touchlistview_row, parent, false);
			} else {
				row = convertView;
			}

			TextView wloc = (TextView) row.findViewById(R.id.label);
			// Reads the same list the adapter wraps, so the position matches getItem(position).
			Location location = locations.get(position);
			wloc.setText(location.getFullName());

			return (row);
		}

	}

	/**
	 * Inner so that it can call requestLiveLocation; the weak activity reference only gates the
	 * call on the activity still being reachable.
	 */
	class LiveLocationClickListener implements View.OnClickListener {
		private WeakReference<Activity> ref;

		public LiveLocationClickListener(Activity containingActivity) {
			ref = new WeakReference<>(containingActivity);
		}

		@Override
		public void onClick(View view) {
			Activity containingActivity = ref.get();
			if (containingActivity != null) {
				requestLiveLocation();
			}
		}
	}
}
