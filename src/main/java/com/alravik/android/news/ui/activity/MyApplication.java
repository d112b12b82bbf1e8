/*
 * Sets up app-wide services once, and only in the main process: onCreate stops early in any
 * process whose name differs from the package name. It then sets the WebView data directory,
 * starts the consent service, and uses its answers to decide whether Adjust and Krux start. After
 * that it prepares the content retrievers and the comScore and session tracking, and installs the
 * navigation URL checker. ARCore availability is polled until it settles, and AR support is
 * recorded if the device has it. Static helpers give the app label and the install-referrer
 * lookup, and a user-tracking utility is created lazily.
 */
package com.alravik.android.news.ui.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.alravik.android.ads.ConsentService;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.news.R;
import com.alravik.android.news.receiver.PushIntentReceiver;
import com.alravik.android.news.tracking.SessionTracker;
import com.alravik.android.news.usertracking.UserTrackingUtility;
import com.alravik.android.news.usertracking.UserTrackingUtilityImpl;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ComScoreSidecarKt;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.MyApplicationSidecarKt;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.alravik.android.news.utils.Utils;
import com.google.ar.core.ArCoreApk;
import com.google.firebase.FirebaseApp;
import com.krux.androidsdk.aggregator.KruxConsentCallback;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import java.util.List;

public class MyApplication extends Application {

	/**
	 * Set to false in onCreate and changed only through the accessors below; nothing in this class
	 * sets it to true.
	 */
	protected boolean localyticsConfigured;
	/**
	 * Created on the first call to getUserTrackingUtility, so it stays null until something asks
	 * for it.
	 */
	private UserTrackingUtility userTrackingUtility;

	@Override
	public void onCreate() {
		super.onCreate();
		// ensure that we're accessing the correct process. do not initialize all this stuff for any other process
		if (!getCurrentProcessName().equals(getPackageName())) {
			// Secondary processes stop here. So does a process whose pid was not found in the
			// running list, because that lookup then returns an empty name.
			return;
		}

		// give the main process its own webview data directory
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Must run before any WebView is created in this process; Android throws
			// IllegalStateException if the suffix is set after that.
			WebView.setDataDirectorySuffix("_mainproc");
		}

		// Comes before the Adjust and Krux checks below, which both read authorization status from
		// this service.
		ConsentService.init(getApplicationContext());

		// initialize Adjust if user has previously given consent
		if (ConsentService.authorizationStatus(getApplicationContext(), ConsentService.ADJUST_ID) == ConsentService.DENIED) {
			// Only an explicit DENIED turns Adjust off; any other status, including one never
			// answered, starts it.
			Adjust.setEnabled(false);
		}
		else {
			AnalyticsUtility.initAdjust(getApplicationContext());
		}

		// Firebase is not started on builds for which Utils.isAmazonBuild() returns true.
		if (!Utils.isAmazonBuild()) {
			FirebaseApp.initializeApp(this);
		}

		// Protected, so a subclass can replace or extend how the content layer is prepared.
		initializeContentRetrievers();

		MyApplicationSidecarKt.initialize(this);

		// The last argument is the label that the package manager reports for this app.
		ComScoreSidecarKt.init(
			this, getString(R.string.comscore_customer_id),
			getString(R.string.comscore_publisher_secret),
			getApplicationName(getApplicationContext())
		);

		localyticsConfigured = false;
		String kruxConfigId = getResources().getString(R.string.krux_config_id);

		// A blank or missing config id skips Krux entirely, whatever the consent status; otherwise
		// Krux starts unless its consent is DENIED.
		if (kruxConfigId != null && !kruxConfigId.equals("")) {
			//initialize kruxevents if user has previously given consent
			if (ConsentService.authorizationStatus(getApplicationContext(), ConsentService.KRUX_ID) != ConsentService.DENIED) {
				// This callback and the consent callback below only write debug logs; nothing is
				// stored from their responses.
				KruxSegments segments = new KruxSegments() {
					@Override
					public void getSegments(String segments) {
						Log.d("krux", "getSegments: $segments");
					}
				};

				KruxConsentCallback kruxConsentCallback = new KruxConsentCallback() {
					@Override
					public void handleConsentGetResponse(String response) {
						Log.d("KruxConsent", "handleConsentGetResponse: ");
					}

					@Override
					public void handleConsentGetError(String error) {
						Log.d("KruxConsent", "handleConsentGetError: ");
					}

					@Override
					public void handleConsentSetResponse(String response) {
						Log.d("KruxConsent", "handleConsentSetResponse: ");
					}

					@Override
					public void handleConsentSetError(String error) {
						Log.d("KruxConsent", "handleConsentSetError: ");
					}

					@Override
					public void handleConsumerRemoveResponse(String response) {
						Log.d("KruxConsent", "handleConsumerRemoveResponse: ");
					}

					@Override
					public void handleConsumerRemoveError(String error) {
						Log.d("KruxConsent", "handleConsumerRemoveError: ");
					}

					@Override
					public void handleConsumerPortabilityResponse(String response) {
						Log.d("KruxConsent", "handleConsumerPortabilityResponse: ");
					}

					@Override
					public void handleConsumerPortabilityError(String error) {
						Log.d("KruxConsent", "handleConsumerPortabilityError: ");
					}
				};

				KruxEventAggregator.initialize(getApplicationContext(), kruxConfigId, segments, false, kruxConsentCallback );
			}
		}

		SessionTracker.initialize(this);

		// Starts the availability check, which may keep rescheduling itself after onCreate
		// returns.
		determineARCoreSupport();

		// The checker asks DeepLinkUtilities whether a URL can be shown, using this application as
		// the context.
		NavigationUtils.setNavModuleUrlChecker(s -> DeepLinkUtilities.canDisplayUrl(MyApplication.this, s));
	}

	/**
	 * Reads the label from the package manager rather than a string resource, so it matches what
	 * the launcher shows.
	 */
	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}

	protected void initializeContentRetrievers() {
		NewsContent.init();
		ContentRetriever.initRetrofit(getApplicationContext());
		// "/in-depth/" matches as literal text. The second pattern needs "/20", then a digit from
		// 0 to 2, then five more digits and "/". So "/20123456/" matches, while "/20312345/" does
		// not, because its third digit is 3.
		NewsContent.setPromoUrlPatterns(new String[]{"/in-depth/", "/20[0-2][0-9]{5}/"});
	}

	public boolean isLocalyticsConfigured() {
		return localyticsConfigured;
	}

	public void setLocalyticsConfigured(boolean localyticsConfigured) {
		this.localyticsConfigured = localyticsConfigured;
	}

	/**
	 * Does nothing once the preferences record that referrer info was sent. Otherwise it opens a
	 * connection, and the listener stores the result when setup finishes.
	 */
	public static void initInstallReferrer(Context context) {
		if (!PreferencesManager.hasSentReferrerInfo(context)) {
			InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
			referrerClient.startConnection(new InstallReferrerListener(context, referrerClient));
		}
	}

	/**
	 * Subclasses can override this to supply a different push receiver class.
	 */
	protected Class<? extends BroadcastReceiver> getIntentReceiver() {
		return PushIntentReceiver.class;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
		// files can be loaded.
		MultiDex.install(this);
	}

	public UserTrackingUtility getUserTrackingUtility() {
		if (userTrackingUtility == null) {
			userTrackingUtility = new UserTrackingUtilityImpl();
		}
		return userTrackingUtility;
	}

	/**
	 * Runs only on API 24 and above. A transient answer reschedules the check, a supported answer
	 * records the AR feature, and an unsupported answer changes nothing.
	 */
	private void determineARCoreSupport() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this);
			if (availability.isTransient()) {
				// Re-query at 5Hz while compatibility is checked in the background
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						determineARCoreSupport();
					}
				}, 200);
			}
			else if (availability.isSupported()) {
				SupportedFeaturesKt.addFeatureSupport("AR");
				NavigationUtils.setARSupported(true);

			}
		}
	}

	/**
	 * Both policies only log violations; none of them crashes the app.
	 */
	private void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectActivityLeaks()
			.detectFileUriExposure()
			.detectLeakedClosableObjects()
			.detectLeakedRegistrationObjects()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.build());
	}

	/**
	 * to determine which process we're actually running on
	 */
	public String getCurrentProcessName() {

		// Finds this process by matching its pid in the running-process list. If the list is null
		// it returns the package name; if no entry matches it returns an empty string.
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager != null ? manager.getRunningAppProcesses() : null;
		if (runningAppProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
				if (processInfo.pid == pid) {
					return processInfo.processName;
				}
			}
		}
		else {
			// no process list available, fall back to our package name
			return getPackageName();
		}
		return "";
	}

	/**
	 * Holds the client so that the referrer can be read once the connection reports OK.
	 */
	static class InstallReferrerListener implements InstallReferrerStateListener {
		private Context appContext;
		private InstallReferrerClient referrerClient;

		InstallReferrerListener(Context appContext, InstallReferrerClient referrerClient) {
			this.appContext = appContext;
			this.referrerClient = referrerClient;
		}

		@Override
		public void onInstallReferrerSetupFinished(int responseCode) {
			// Any response other than OK leaves the sent flag unset, so a later
			// initInstallReferrer call tries again.
			if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
				try {
					// The flag is set before the referrer is read, so if the read throws
					// RemoteException the flag stays true and no further attempt is made.
					PreferencesManager.referrerInfoSent(appContext, true);
					PreferencesManager.setInstallReferrer(appContext, referrerClient.getInstallReferrer().getInstallReferrer());
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onInstallReferrerServiceDisconnected() {
			// NoOp
		}
	}
}
