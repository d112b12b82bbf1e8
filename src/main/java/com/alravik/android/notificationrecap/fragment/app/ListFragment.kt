/*
 * Shows the list screen of the notifications recap by binding an inflated CommonNotificationsView
 * to the activity-scoped recap view model through a ListAdapter. Unlike the detail fragment, it
 * also calls the view model's onCreate with its context.
 */
package com.alravik.android.notificationrecap.fragment.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.alravik.android.notificationrecap.R
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM
import com.alravik.android.notificationrecap.recyclerview.widget.ListAdapter
import com.alravik.android.notificationrecap.widget.CommonNotificationsView

class ListFragment : Fragment() {

    private lateinit var viewModel: NotificationsRecapVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: throw Exception("No Activity Attached")
        viewModel = ViewModelProviders.of(activity).get(NotificationsRecapVM::class.java)
        // Runs every time this fragment is created, including re-creation. The activity-scoped
        // view model can outlive the fragment, so onCreate may be called more than once on the
        // same instance.
        viewModel.onCreate(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container. The cast needs the layout root to be a
        // CommonNotificationsView.
        val result = inflater.inflate(
            R.layout.notifications_list_fragment,
            container, false
        ) as CommonNotificationsView
        result.attach(viewModel, ListAdapter(viewModel))
        return result
    }

}
