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

/** Views and variables of paywall_view_navigation.xml. */
public abstract class PaywallViewNavigationBinding extends ViewDataBinding {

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

    @Nullable
    protected PaywallView.ViewModel mPaywallViewModel;

    public abstract void setPaywallViewModel(@Nullable PaywallView.ViewModel paywallViewModel);

    @Nullable
    public PaywallView.ViewModel getPaywallViewModel() {
        return mPaywallViewModel;
    }

    @Nullable
    protected PaywallView.InteractionHandler mInteractionHandler;

    protected PaywallViewNavigationBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView paywallCreateAccount, TextView paywallDescription, TextView paywallHeader,
            TextView paywallSignIn, Button paywallSubscribeButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.paywallCreateAccount = paywallCreateAccount;
        this.paywallDescription = paywallDescription;
        this.paywallHeader = paywallHeader;
        this.paywallSignIn = paywallSignIn;
        this.paywallSubscribeButton = paywallSubscribeButton;
    }

    public abstract void setInteractionHandler(@Nullable PaywallView.InteractionHandler interactionHandler);

    @Nullable
    public PaywallView.InteractionHandler getInteractionHandler() {
        return mInteractionHandler;
    }

    @NonNull
    public static PaywallViewNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<PaywallViewNavigationBinding>inflateInternal(inflater, R.layout.paywall_view_navigation, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PaywallViewNavigationBinding bind(@NonNull View view) {
        return (PaywallViewNavigationBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.paywall_view_navigation);
    }
}
