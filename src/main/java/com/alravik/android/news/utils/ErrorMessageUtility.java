package com.alravik.android.news.utils;

import android.app.DialogFragment;
import android.content.Context;
import android.widget.Toast;

import com.alravik.android.exceptions.EmptyFeedException;
import com.alravik.android.exceptions.EmptySavedArticlesFeedException;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.exceptions.ProxyBlockConnectionException;
import com.alravik.android.exceptions.UnknownNetworkProblemException;
import com.alravik.android.exceptions.VideoPlaybackException;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentDialogError;

import org.json.JSONException;

/**
 * Provides utility methods for display images not available toasts, and construcing error alert dialogs
 * based on the type of exception that was thrown so that readable strings can be displayed to the user
 */
public class ErrorMessageUtility {

    /**
     * Buttons that FragmentDialogError can show.
     */
    public enum ButtonType {
        OK, CANCEL, RETRY, WIRELESS_SETTINGS;
    }

    public enum ErrorMessageType {
        NO_NETWORK_ERROR(R.string.error_message_no_network),
        SERVER_ERROR(R.string.error_message_server_error),
        UNKNOWN_ERROR(R.string.error_message_unknown_error),
        VIDEO_PLAYBACK_ERROR(R.string.error_message_video_playback_error),
    	TOO_MANY_LOCATIONS_ERROR(R.string.error_message_too_many_locations),
    	DOWNLOAD_PARTIAL_FAILURE(R.string.error_message_download_partial_failure),
        NO_SAVED_ARTICLES(R.string.error_message_empty_saved_articles_feed);

        final int errorMessageResourceId;

        private ErrorMessageType(int errorMessageResourceId) {
            this.errorMessageResourceId = errorMessageResourceId;
        }

        public int getErrorMessageResourceId() {
            return errorMessageResourceId;
        }
    }

    /**Dialog button values**/
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;


    /**
     * Returns a toast that  displays a message marked with a string resource ID specifying that an image is unavailable for the selected article
     *
     * @param activity A reference to the current activity
     * @return Generated Toast to be shown
     */
    public static Toast createImageUnavailableToast(Context activity) {
        String toastMessage = activity.getString(R.string.image_unavailable_toast_message);
        Toast toast = Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT);
        return toast;
    }
	/**
	 * Creates an alert dialog with an error message type that matches the type of exception that was passed as an argument
	 *
	 * @param context An instance of a Context object
	 * @param e The exception for which to generate an alert dialog
	 * @param isRetryEnabled A boolean value where true indicates the dialog supports reloading assets, false otherwise
	 * @param isOKEnabled A boolean value where true indicates the dialog supports an OK button, and false indicates otherwise
	 * @param isCancelEnabled A boolean value where true indicates the dialog supports a Cancel button, and false indicates otherwise
	 * @param isWirelessSettingsEnabled A boolean value indicating whether a Wireless Settings button should be displayed
	 * @return A DialogFragment containing the appropriate error message based on the exception provided
	 */
    public static DialogFragment createErrorDialogWithException(Context context, Exception e, boolean isRetryEnabled, boolean isOKEnabled, boolean isCancelEnabled, boolean isWirelessSettingsEnabled) {
        // Message text is read once and used only for the last two string-matched cases, after all
        // type checks.
        String exceptionMessage = e.getMessage();
        
    	DialogFragment newDialogFragment;
    	if (e instanceof NoNetworkConnectionException) {
    		newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.NO_NETWORK_ERROR, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
    	} else if (e instanceof ProxyBlockConnectionException || e instanceof JSONException || e instanceof EmptyFeedException) {
    		newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.SERVER_ERROR, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
    	} else if (e instanceof UnknownNetworkProblemException) {
    		newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.UNKNOWN_ERROR, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
    	} else if (e instanceof VideoPlaybackException) {
    		newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.VIDEO_PLAYBACK_ERROR, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
    	} else if (e instanceof EmptySavedArticlesFeedException) {
            newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.NO_SAVED_ARTICLES, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
        } else if(exceptionMessage != null && exceptionMessage.equals(StringTags.ERROR_TOO_MANY_LOCATIONS)) {
    	    //Differentiate the "too many locations" parsing error message from the others
            newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.TOO_MANY_LOCATIONS_ERROR, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
    	} else if(exceptionMessage != null && exceptionMessage.equals(StringTags.DOWNLOAD_FAILURES)) {
    	    ///When one or more downloads failed
            newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.DOWNLOAD_PARTIAL_FAILURE, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
        } else {
    		newDialogFragment = FragmentDialogError.newInstance(ErrorMessageUtility.ErrorMessageType.UNKNOWN_ERROR, isRetryEnabled, isOKEnabled, isCancelEnabled, isWirelessSettingsEnabled);
    	}

    	//Return the completed DialogFragment
    	return newDialogFragment;
	}
	
	/**
	 * Provides an error message string that matches the type of exception that was passed as an argument
	 *
	 * @param context An instance of a Context object
	 * @param e The exception for which to generate an alert dialog
	 * @return A String containing an error message appropriate for the error message type associated with the specified exception
	 */
	public static String getErrorMessageWithException(Context context, Exception e) {
    	// Without a context no resource can be read, so a fixed English message is returned.
    	if (context != null) {
            if (e instanceof NoNetworkConnectionException) {
                return context.getString(ErrorMessageType.NO_NETWORK_ERROR.getErrorMessageResourceId());
            } else if (e instanceof ProxyBlockConnectionException || e instanceof JSONException) {
                return context.getString(ErrorMessageType.SERVER_ERROR.getErrorMessageResourceId());
            } else if (e instanceof UnknownNetworkProblemException) {
                return context.getString(ErrorMessageType.UNKNOWN_ERROR.getErrorMessageResourceId());
            } else if (e instanceof VideoPlaybackException) {
                return context.getString(ErrorMessageType.VIDEO_PLAYBACK_ERROR.getErrorMessageResourceId());
            } else {
                return context.getString(ErrorMessageType.UNKNOWN_ERROR.getErrorMessageResourceId());
            }
        }
    	else {
    		return "Sorry! An unexpected error has occurred. Please try again later.";
    	}
	}
}
