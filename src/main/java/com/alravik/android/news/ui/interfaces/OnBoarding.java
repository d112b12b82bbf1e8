/*
 * Pairs an onboarding presenter with its view. The presenter takes onboarding view events, Google
 * services callbacks and a post-resume hook. The view shows onboarding, hides the keyboard, moves
 * on and supplies a Context.
 */
package com.alravik.android.news.ui.interfaces;

import android.content.Context;

import com.alravik.android.google.GoogleServicesProvider;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;

public interface OnBoarding {
	interface Presenter extends OnBoardingView.OnBoardingInteractionListener,
			GoogleServicesProvider.GoogleServicesListener {
		void onPostResume();
	}

	interface View {
		 void displayOnBoarding(boolean isWearConnected);

		 void hideKeyboard();

		 void proceedToFront();

		 Context getApplicationContext();
	}
}
