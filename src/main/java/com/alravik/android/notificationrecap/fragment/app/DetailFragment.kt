/*
 * Shows the detail screen of the notifications recap by inflating a CommonNotificationsView and
 * binding it to the recap view model with a DetailAdapter. The view model comes from the host
 * activity, so this fragment shares one instance with any other fragment of that activity that
 * asks for it the same way.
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
import com.alravik.android.notificationrecap.recyclerview.widget.DetailAdapter
import com.alravik.android.notificationrecap.widget.CommonNotificationsView

class DetailFragment : Fragment() {

    private lateinit var viewModel: NotificationsRecapVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if created while detached, because the view model lookup needs the activity.
        val activity = activity ?: throw Exception("No Activity Attached")
        this.viewModel = ViewModelProviders.of(activity).get(NotificationsRecapVM::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false so the fragment manager adds the view itself. The cast only works
        // if the layout's root is a CommonNotificationsView.
        val result = inflater.inflate(
            R.layout.notifications_detail_fragment, container, false
        ) as CommonNotificationsView
        result.attach(viewModel, DetailAdapter(viewModel))
        return result
    }

}
