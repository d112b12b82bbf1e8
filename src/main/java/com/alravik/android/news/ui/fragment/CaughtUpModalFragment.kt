/*
 * Shows a full-screen dialog with three buttons: close and top stories only dismiss it, while the
 * caught-up button dismisses it and then notifies the listener. The host must implement
 * CaughtUpModalListener, otherwise attaching throws; attaching to a valid host also marks the
 * modal as seen in preferences. onDetach clears the listener so no callback reaches a detached
 * host.
 */
package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.utils.PreferencesManager

class CaughtUpModalFragment : DialogFragment() {

    // region variables
    lateinit var closeButton: ImageView
    /**
     * The lateinit buttons are bound in onCreateView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var goToCaughtUpButton: TextView
    lateinit var goToTopStoriesButton: TextView
    /**
     * Set in onAttach and cleared in onDetach.
     */
    var listener: CaughtUpModalListener? = null
    // endregion

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The modal theme is combined with the MATCH_PARENT window layout set in onStart to fill
        // the screen.
        this.setStyle(STYLE_NORMAL, R.style.Theme_Holo_UsaToday_Fullscreen_Modal)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the inflater is null, view is null, the buttons stay unbound and the view from super
        // is returned.
        val view = inflater?.inflate(R.layout.get_caught_up_modal, container, false)
        view?.let {
            // region view binding
            this.closeButton = view.findViewById(R.id.close_button)
            this.goToCaughtUpButton = view.findViewById(R.id.go_to_caught_up_button)
            this.goToTopStoriesButton = view.findViewById(R.id.go_to_top_stories_button)
            // endregion
            this.closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@CaughtUpModalFragment.dismiss()
                }
            })
            this.goToCaughtUpButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@CaughtUpModalFragment.dismiss()
                    // The dialog is dismissed before the callback; once the listener has been
                    // cleared, the call does nothing.
                    this@CaughtUpModalFragment.listener?.goToCaughtUp()
                }
            })
            this.goToTopStoriesButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The top-stories button calls no listener method; it only closes the dialog.
                    this@CaughtUpModalFragment.dismiss()
                }
            })
        }
        return view ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // safety check
        this.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    // endregion

    // region attach
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            // Both onAttach overloads do the same work; if both run, the seen flag and listener
            // are simply written twice with the same values.
            if (context is CaughtUpModalListener) {
                PreferencesManager.setCaughtUpModalSeen(context, true)
                this.listener = context
            } else {
                throw RuntimeException(context.toString() + " must implement SearchFragmentInteractionListener")
            }
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        activity?.let {
            if (activity is CaughtUpModalListener) {
                PreferencesManager.setCaughtUpModalSeen(activity, true)
                this.listener = activity
            } else {
                throw RuntimeException(activity.toString() + " must implement SearchFragmentInteractionListener")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }
    // endregion

    // region callback listeners
    interface CaughtUpModalListener {
        fun goToCaughtUp()
    }
    // endregion

}
