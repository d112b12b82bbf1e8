/*
 * Decides whether onboarding is shown in its wearable variant. The one-argument constructor builds
 * a Google services client for the Wearable API and connects it, with this presenter as the
 * listener. onConnected then asks for the connected nodes. A non-empty result, together with
 * onboarding eligibility and a true isUsat resource, sets isWearConnected and redraws.
 * onPostResume draws the onboarding with whatever the flag holds at that moment, and onDone
 * records acknowledgement before leaving for the front screen.
 */
package com.alravik.android.news.ui.presenters;

import android.app.Activity;
import android.content.Context;

import com.alravik.android.google.GoogleServicesProvider;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.interfaces.OnBoarding;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.android.news.utils.Utils;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class OnBoardingPresenter implements OnBoarding.Presenter {

	protected OnBoarding.View view;
	protected GoogleServicesProvider googleServicesProvider;
	/**
	 * Only ever set to true; onDisconnected leaves it as it was.
	 */
	protected boolean isWearConnected = false;


	public OnBoardingPresenter(OnBoarding.View onBoardingView) {
		this.view = onBoardingView;
		connectToWear();
	}

	/**
	 * Builds no client and does not connect. Without a later call to onConnected the wearable
	 * query never runs and isWearConnected stays false.
	 */
	public OnBoardingPresenter(OnBoarding.View view, GoogleServicesProvider mockProvider) {
		this.view = view;
		this.googleServicesProvider = mockProvider;
	}

	@Override
	public void onDisconnected() {
	}
	@Override
	public void onPostResume() {
		view.displayOnBoarding(isWearConnected);
	}

	@Override
	public void onDone() {
		OnBoardingView.setOnBoardingAcknowledged(
				getApplicationContext()
		);

		view.proceedToFront();
	}

	@Override
	public void onKeyboardNotNeeded() {
		view.hideKeyboard();
	}

	@Override
	public void onConnected() {
		if ((googleServicesProvider != null) && (googleServicesProvider.getApiClient() != null) && (view != null)) {
			googleServicesProvider.setWearableNodeAPIResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
				@Override
				public void onResult(NodeApi.GetConnectedNodesResult result) {
					if ((result.getNodes().size() > 0) &&
							OnBoardingView.isEligibleForDisplay(getApplicationContext()) &&
							getApplicationContext().getResources().getBoolean(R.bool.isUsat)) {
						isWearConnected = true;
						view.displayOnBoarding(isWearConnected);
					}

				}
			});
		}
	}

	private void connectToWear() {
		if (!Utils.isAmazonBuild()) {  // if it's not an Amazon build, try to connect to wear
			// The view passed to the constructor must be an Activity, or this cast throws
			// ClassCastException.
			googleServicesProvider = new GoogleServicesProvider(this, (Activity) view)
					.withApis(Wearable.API)
					.buildClient();
			googleServicesProvider.connect();
		}
	}

	private Context getApplicationContext() {
		return this.view.getApplicationContext();
	}
}
