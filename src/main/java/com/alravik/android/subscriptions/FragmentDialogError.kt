/*
 * Shows an error message, given as a string resource, in an alert dialog. newInstance stores the
 * resource id in the fragment arguments and onCreateDialog reads it back. Pressing OK calls
 * onDismiss on the host activity, which must implement Listener.
 */
package com.alravik.android.subscriptions

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class FragmentDialogError : DialogFragment() {
    interface Listener {
        fun onDismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to 0 when the fragment has no arguments.
        val errorMessageResourceId = this.arguments?.getInt(STRING_RESOURCE_TAG) ?: 0
        // Throws if the fragment is not attached to an activity.
        return this.activity?.let {
            AlertDialog.Builder(it)
                    .setMessage(errorMessageResourceId)
                    .setPositiveButton(android.R.string.ok) { dialogInterface: DialogInterface, i: Int ->
                        (activity as Listener).onDismiss()
                    }.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        /**
         * Key shared by newInstance, which writes the id, and onCreateDialog, which reads it.
         */
        private const val STRING_RESOURCE_TAG = "STRING_RESOURCE_TAG"
        fun newInstance(errorMessageResourceId: Int): DialogFragment {
            val f = FragmentDialogError()

            // Supply the message resource id as an argument.
            val args = Bundle()
            args.putInt(STRING_RESOURCE_TAG, errorMessageResourceId)
            // Arguments are restored when the system recreates the fragment, unlike constructor
            // parameters.
            f.arguments = args

            return f
        }
    }

}
