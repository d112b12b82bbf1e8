/*
 * Builds an error alert dialog whose message and buttons are fixed when the fragment is created,
 * and reports each button press to the hosting activity. A newInstance overload stores a string
 * resource id and four button flags in the argument bundle, and onCreateDialog reads them back to
 * configure an AlertDialog. Every click handler casts getActivity() to ErrorDialogFragmentListener
 * and passes it a ButtonType. The host activity must implement that interface, or a click throws
 * ClassCastException.
 */
package com.alravik.android.news.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.ErrorMessageUtility;

public class FragmentDialogError extends DialogFragment
{
	/**
	 * Argument keys for the four button flags. Both newInstance overloads and onCreateDialog must
	 * use the same keys.
	 */
	private static final String USE_OK_TAG = "USE_OK_TAG";
	private static final String USE_CANCEL_TAG = "USE_CANCEL_TAG";
	private static final String USE_RETRY_TAG = "USE_RETRY_TAG";
	private static final String USE_WIRELESS_SETTINGS_TAG = "USE_WIRELESS_SETTINGS_TAG";

	/**
	 * Receives button presses. ErrorDialogFragmentListener extends it, and that is the type the
	 * click handlers cast the host to.
	 */
	public interface ErrorDialogFragmentButtonListener
	{
		public void errorDialogFragmentButtonClicked(final ErrorMessageUtility.ButtonType buttonClicked);
	}
	
	/**
	 * To be implemented by the activity hosting this dialog.
	 */
	public interface ErrorDialogFragmentListener extends ErrorDialogFragmentButtonListener
	{
		public void showErrorDialogWithException(final Exception exception);
		
		public void showErrorDialogWithException(final Exception exception, final boolean useOk, final boolean useCancel, final boolean useRetry, final boolean useWirelessSettings);
		
		public void dismissErrorDialog();
		
	}
	
	/**
	 * The message type is turned into its string resource id here, so the stored arguments match
	 * the int overload's exactly and onCreateDialog cannot tell which overload was used. The
	 * values sit in the arguments rather than in fields, so the framework can restore them when it
	 * recreates the fragment.
	 */
	public static DialogFragment newInstance(final ErrorMessageUtility.ErrorMessageType errorMessageType, final boolean useOk, final boolean useCancel, final boolean useRetry, final boolean useWirelessSettings)
	{
		final DialogFragment ret = new FragmentDialogError();
		final Bundle arguments = new Bundle();

		arguments.putInt(StringTags.GENERIC_INT, errorMessageType.getErrorMessageResourceId());
		arguments.putBoolean(USE_OK_TAG, useOk);
		arguments.putBoolean(USE_CANCEL_TAG, useCancel);
		arguments.putBoolean(USE_RETRY_TAG, useRetry);
		arguments.putBoolean(USE_WIRELESS_SETTINGS_TAG, useWirelessSettings);
		
		ret.setArguments(arguments);

		return ret;
	}

	public static DialogFragment newInstance(final int errorMessageResourceId, final boolean useOk, final boolean useCancel, final boolean useRetry, final boolean useWirelessSettings)
	{
		final DialogFragment ret = new FragmentDialogError();
		final Bundle arguments = new Bundle();

		arguments.putInt(StringTags.GENERIC_INT, errorMessageResourceId);
		arguments.putBoolean(USE_OK_TAG, useOk);
		arguments.putBoolean(USE_CANCEL_TAG, useCancel);
		arguments.putBoolean(USE_RETRY_TAG, useRetry);
		arguments.putBoolean(USE_WIRELESS_SETTINGS_TAG, useWirelessSettings);

		ret.setArguments(arguments);

		return ret;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// The message id and flags must have been stored by a newInstance overload. If every flag
		// is false, the dialog shows only the message and has no buttons.
		final int errorMessageResourceId = getArguments().getInt(StringTags.GENERIC_INT);
		final boolean useOk = getArguments().getBoolean(USE_OK_TAG);
		final boolean useCancel = getArguments().getBoolean(USE_CANCEL_TAG);
		final boolean useRetry = getArguments().getBoolean(USE_RETRY_TAG);
		final boolean useWirelessSettings = getArguments().getBoolean(USE_WIRELESS_SETTINGS_TAG);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(errorMessageResourceId);

		// Cancel takes the positive button ahead of OK; Retry and Wireless Settings get their own buttons
		if (useCancel)
		{
			builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.CANCEL);
				}
			});
		}
		else if (useOk)
		{
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.OK);
				}
			});
		}

		// Retry goes on the negative button, so it can appear beside Cancel or OK. For example,
		// useCancel, useOk and useRetry all true gives Cancel and Retry, and OK is dropped.
		if (useRetry)
		{
			builder.setNegativeButton(R.string.error_message_dialog_retry_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.RETRY);
				}
			});
		}

		// This button only reports WIRELESS_SETTINGS to the host. Any follow-up action is left to
		// the listener.
		if (useWirelessSettings)
		{
			builder.setNeutralButton(R.string.error_message_dialog_wireless_settings_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					((ErrorDialogFragmentListener) getActivity()).errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType.WIRELESS_SETTINGS);
				}
			});
		}
		
		// The fragment keeps no reference to the built dialog. Button handling lives entirely in
		// the listeners above.
		return builder.create();
	}
}
