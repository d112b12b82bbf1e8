/*
 * Declares the abstract binding for the blocking paywall layout: the same five card views as the
 * paywall card plus a hidden paragraph text, and two variables. The view model is a
 * PaywallViewBlocking.ViewModel that wraps the card, while the interaction handler keeps the
 * PaywallView type, so one handler serves both layouts. A subclass implements both setters, and
 * inflate and bind resolve R.layout.paywall_view_blocking through ViewDataBinding with the default
 * component.
 */
package com.alravik.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.PaywallView;

/** Views and variables of paywall_view_blocking.xml. */
public abstract class PaywallViewBlockingBinding extends ViewDataBinding {
    @NonNull
    public final TextView paywallHiddenParagraph;
    @NonNull
    public final TextView paywallCreateAccount;
    @NonNull
    public final TextView paywallDescription;
    @NonNull
    public final TextView paywallHeader;
    @NonNull
    public final TextView paywallSignIn;
    @NonNull
    public final Button paywallSubscribeButton;

    /**
     * Holds the outer view model; the card's own view model is taken from it at bind time and at
     * click time.
     */
    @Nullable
    protected com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel mPaywallBlockingViewModel;

    public abstract void setPaywallBlockingViewModel(@Nullable com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel paywallBlockingViewModel);

    @Nullable
    public com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel getPaywallBlockingViewModel() {
        return mPaywallBlockingViewModel;
    }

    @Nullable
    protected PaywallView.InteractionHandler mInteractionHandler;

    /**
     * Parameters follow name order, so the hidden paragraph sits between header and sign in; a
     * subclass must pass its views in exactly this order.
     */
    protected PaywallViewBlockingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView paywallCreateAccount, TextView paywallDescription, TextView paywallHeader, TextView paywallHiddenParagraph,
            TextView paywallSignIn, Button paywallSubscribeButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.paywallCreateAccount = paywallCreateAccount;
        this.paywallDescription = paywallDescription;
        this.paywallHeader = paywallHeader;
        this.paywallHiddenParagraph = paywallHiddenParagraph;
        this.paywallSignIn = paywallSignIn;
        this.paywallSubscribeButton = paywallSubscribeButton;
    }

    public abstract void setInteractionHandler(@Nullable PaywallView.InteractionHandler interactionHandler);

    @Nullable
    public PaywallView.InteractionHandler getInteractionHandler() {
        return mInteractionHandler;
    }

    /**
     * With attachToRoot false, root only lends layout parameters, and the caller adds the view.
     */
    @NonNull
    public static PaywallViewBlockingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<PaywallViewBlockingBinding>inflateInternal(inflater, R.layout.paywall_view_blocking, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Looks up or creates the binding for a view inflated from paywall_view_blocking.
     */
    public static PaywallViewBlockingBinding bind(@NonNull View view) {
        return (PaywallViewBlockingBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.paywall_view_blocking);
    }
}
