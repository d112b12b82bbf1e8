/*
 * Shows an AlertDialog inside a DialogFragment. newInstance writes the title, message and the
 * settings for the two optional buttons into the arguments Bundle, and onCreateDialog reads them
 * back to build the dialog. The click listener is kept only in a field, not in the Bundle. Button
 * clicks pass the currently attached activity to that listener.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class FragmentAlertDialog extends DialogFragment {

	/**
	 * Public tag that callers can use when they add or look up this dialog in the fragment
	 * manager.
	 */
	public static final String FRAGMENT_TAG = "FragmentAlertDialog.PRIMARY_TAG";

	private static final String ARG_TITLE = "argument_title";
	private static final String ARG_MESSAGE = "argument_message";
	private static final String ARG_POSITIVE_LABEL = "argument_positive_label";
	private static final String ARG_POSITIVE_ENABLED = "argument_positive_enabled";
	private static final String ARG_NEGATIVE_LABEL = "argument_negative_label";
	private static final String ARG_NEGATIVE_ENABLED = "argument_negative_enabled";

	private OnButtonClickListener onButtonClickListener;
	/**
	 * Set in onAttach and cleared in onDetach. Listeners therefore receive null if a click arrives
	 * while the fragment is detached.
	 */
	private Activity activity;

	/**
	 * The cancelable flag goes straight to setCancelable instead of into the arguments Bundle.
	 */
	public static FragmentAlertDialog newInstance(String title, boolean isCancelable,
												  String mMessage, boolean positiveButtonEnabled,
												  String positiveButtonLabel, boolean negativeButtonEnabled,
												  String negativeButtonLabel, OnButtonClickListener onButtonClickListener) {

		Bundle arguments = new Bundle();
		arguments.putString(ARG_TITLE, title);
		arguments.putString(ARG_MESSAGE, mMessage);
		arguments.putBoolean(ARG_POSITIVE_ENABLED, positiveButtonEnabled);
		arguments.putString(ARG_POSITIVE_LABEL, positiveButtonLabel);
		arguments.putBoolean(ARG_NEGATIVE_ENABLED, negativeButtonEnabled);
		arguments.putString(ARG_NEGATIVE_LABEL, negativeButtonLabel);

		FragmentAlertDialog fragment = new FragmentAlertDialog();
		fragment.setArguments(arguments);
		fragment.setCancelable(isCancelable);
		fragment.onButtonClickListener = onButtonClickListener;

		return fragment;
	}

	public static FragmentAlertDialog newInstance(boolean isCancelable,
												  String mMessage, boolean positiveButtonEnabled,
												  String positiveButtonLabel, boolean negativeButtonEnabled,
												  String negativeButtonLabel, OnButtonClickListener onButtonClickListener) {

		// Passes a null title, so onCreateDialog builds the dialog without a title area.
		return newInstance(null,
				isCancelable,
				mMessage,
				positiveButtonEnabled,
				positiveButtonLabel,
				negativeButtonEnabled,
				negativeButtonLabel,
				onButtonClickListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Assumes the fragment was built by newInstance; getArguments would be null otherwise.
		Bundle arguments = getArguments();
		String title = arguments.getString(ARG_TITLE);
		String mMessage = arguments.getString(ARG_MESSAGE);
		// getBoolean returns false for a missing key, so a button is hidden unless it was
		// explicitly enabled.
		boolean positiveButtonEnabled = arguments.getBoolean(ARG_POSITIVE_ENABLED);
		String positiveButtonLabel = arguments.getString(ARG_POSITIVE_LABEL);
		boolean negativeButtonEnabled = arguments.getBoolean(ARG_NEGATIVE_ENABLED);
		String negativeButtonLabel = arguments.getString(ARG_NEGATIVE_LABEL);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if(title!=null) {
			builder.setTitle(title);
		}
		builder.setMessage(mMessage);

		// A disabled button is never added to the dialog. An enabled one also dismisses the dialog
		// after its click handler runs, as AlertDialog buttons do by default.
		if(positiveButtonEnabled) {
			builder.setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (onButtonClickListener!=null) {
						onButtonClickListener.onPositiveClicked(activity);
					}
				}
			});
		}

		if(negativeButtonEnabled) {
			builder.setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (onButtonClickListener!=null) {
						onButtonClickListener.onNegativeClicked(activity);
					}
				}
			});
		}

		return builder.create();
	}

	/**
	 * Both methods receive the attached activity, which can be null.
	 */
	public interface OnButtonClickListener {
		void onPositiveClicked(Activity activity);
		void onNegativeClicked(Activity activity);
	}
}
