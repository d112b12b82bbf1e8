/*
 * Data binding base for the paywall blocker modal layout. It exposes the layout's PaywallView as a
 * field, and inflate builds the binding through the library's inflateInternal with the default
 * binding component.
 */
package com.alravik.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.PaywallView;

/** Views of paywall_blocker_modal.xml; it has no variables. */
public abstract class PaywallBlockerModalBinding extends ViewDataBinding {
    @NonNull
    public final PaywallView paywallView;

    protected PaywallBlockerModalBinding(Object _bindingComponent, View _root, int _localFieldCount, PaywallView paywallView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.paywallView = paywallView;
    }

    @NonNull
    public static PaywallBlockerModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot follows LayoutInflater: when it is true, the modal's root view is added to
        // root.
        return ViewDataBinding.<PaywallBlockerModalBinding>inflateInternal(inflater, R.layout.paywall_blocker_modal, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
