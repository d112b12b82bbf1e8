/*
 * Reuses the paywall card binding unchanged by forwarding its constructor to
 * PaywallViewBindingImpl, so the navigation layout must hold the same six views at the same
 * binding indices.
 */
package com.alravik.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds paywall_view_navigation, which holds the same views and variables as paywall_view: its
 * binding routes the same three clicks to the interaction handler.
 */
public class PaywallViewNavigationBindingImpl extends PaywallViewBindingImpl {

    public PaywallViewNavigationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
