/*
 * Keeps one GoogleApiClient's connection state for an Activity and reports each outcome through
 * GoogleServicesListener as connected or disconnected. connect checks Play Services availability
 * before connecting. A failure that has a resolution is started from the activity under
 * REQUEST_CODE_RESOLUTION, and a fixable availability problem shows an error dialog under
 * REQUEST_CODE_AVAILABILITY. The activity must forward its results to handleActivityResult, which
 * retries connect on RESULT_OK and reports disconnection otherwise.
 */
package com.alravik.android.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Wraps a GoogleApiClient: call withApis, then buildClient, then connect. The client registers
 * both connection callbacks and the connection failure listener with this object.
 */
public class GoogleServicesProvider
		implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * handleActivityResult reacts only to these two request codes and ignores all others.
	 */
	public static final int REQUEST_CODE_AVAILABILITY = 100;
	public static final int REQUEST_CODE_RESOLUTION = 101;

	/**
	 * Holds the application context, used for the builder and the availability check, while
	 * activity keeps the Activity itself for dialogs and resolutions.
	 */
	Context context;
	GoogleApiClient.Builder builder;
	GoogleApiClient apiClient;
	Activity activity;
	GoogleServicesListener listener;

	public interface GoogleServicesListener {
		void onConnected();
		void onDisconnected();
	}

	public GoogleServicesProvider(GoogleServicesListener listener, Activity context){
		this.listener = listener;
		this.context = context.getApplicationContext();
		this.activity = context;
	}

	public GoogleApiClient getApiClient(){
		return this.apiClient;
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Forwards only when the client really reports connected and a listener was supplied.
		if(apiClient.isConnected() && listener != null){
			listener.onConnected();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		if(listener != null){
			listener.onDisconnected();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A resolution opens a screen whose result comes back through handleActivityResult. A
		// failure without one ends at onDisconnected.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(activity, REQUEST_CODE_RESOLUTION);
			}
			catch(IntentSender.SendIntentException e){
				// just try again
				connect();
			}
		}
		else {
			listener.onDisconnected();
		}
	}

	public GoogleServicesProvider buildClient(){

		apiClient = builder.build();
		return this;
	}
	public void connect(){
		// Needs buildClient to have run first. If the client is missing or services are
		// unavailable, the listener hears of disconnection at once.
		if(isGooglePlayServicesAvailable() && apiClient != null) {
			apiClient.connect();
		}
		else{
			listener.onDisconnected();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_CODE_AVAILABILITY || requestCode == REQUEST_CODE_RESOLUTION){
			if(resultCode == Activity.RESULT_OK){
				connect();
			}
			else{
				listener.onDisconnected();
			}
		}
	}

	private boolean isGooglePlayServicesAvailable(){
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int status = apiAvailability.isGooglePlayServicesAvailable(context);

		// SUCCESS returns true. The three user-fixable statuses show the error dialog and then
		// fall through to return false. Any other status returns false without a dialog.
		switch(status){
			case ConnectionResult.SUCCESS:
				return true;

			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_INVALID:
			case ConnectionResult.SERVICE_DISABLED:
				Dialog dialog = apiAvailability.getErrorDialog(activity, status, REQUEST_CODE_AVAILABILITY);
				dialog.show();

			default:
				return false;
		}
	}

	public void setWearableNodeAPIResultCallback(ResultCallback<NodeApi.GetConnectedNodesResult> callback){
		// Needs a built client; the connected-node result reaches the callback asynchronously.
		Wearable.NodeApi.getConnectedNodes(apiClient)
				.setResultCallback(callback);

	}

	public GoogleServicesProvider withApis(Api... apis){
		// The builder is created only once, so repeated calls add their APIs to the same builder.
		if(builder == null){
			builder = new GoogleApiClient.Builder(context)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this);
		}

		for(Api api : apis){
			builder.addApi(api);

		}

		return this;
	}
}
