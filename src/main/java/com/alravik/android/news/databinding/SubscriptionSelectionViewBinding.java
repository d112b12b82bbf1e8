/*
 * Declares the abstract binding for the subscription selection dialog: ten view references fixed
 * by the constructor and a single view model variable whose setter a subclass implements. Callers
 * get an instance through inflate, which inflates R.layout.subscription_selection_view, or through
 * bind, which wraps a view already inflated from it. Both use the default binding component and
 * return the concrete subclass typed as this class.
 */
package com.alravik.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.MaxWidthLinearLayout;
import com.alravik.android.news.ui.view.RippleButton;
import com.alravik.android.news.ui.view.SubscriptionSelectionView;

/** Views and variable of subscription_selection_view.xml. */
public abstract class SubscriptionSelectionViewBinding extends ViewDataBinding {

    @NonNull
    public final ImageView adFreeDialogNegativeButton;
    @NonNull
    public final LinearLayout subsSelectDialog;
    @NonNull
    public final TextView subsSelectDisclaimer;
    @NonNull
    public final MaxWidthLinearLayout subsSelectFrame;
    @NonNull
    public final TextView subsSelectHeaderText;
    @NonNull
    public final TextView subsSelectPrimaryPromotionalText;
    @NonNull
    public final RippleButton subsSelectPrimarySubscriptionButton;
    @NonNull
    public final TextView subsSelectSecondaryPromotionalText;
    @NonNull
    public final RippleButton subsSelectSecondarySubscriptionButton;
    @NonNull
    public final TextView subsSelectSubscriberMessage;

    /**
     * Protected so the subclass setter can store it; getViewModel returns it as stored, and null
     * before the first set.
     */
    @Nullable
    protected SubscriptionSelectionView.ViewModel mViewModel;

    /**
     * Parameters come in name order, not layout order; a subclass must pass its views in exactly
     * this sequence, because several share the TextView type and a swap would still compile.
     */
    protected SubscriptionSelectionViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView adFreeDialogNegativeButton, LinearLayout subsSelectDialog, TextView subsSelectDisclaimer,
            MaxWidthLinearLayout subsSelectFrame, TextView subsSelectHeaderText,
            TextView subsSelectPrimaryPromotionalText, RippleButton subsSelectPrimarySubscriptionButton,
            TextView subsSelectSecondaryPromotionalText, RippleButton subsSelectSecondarySubscriptionButton,
            TextView subsSelectSubscriberMessage) {
        // _localFieldCount tells the base class how many observable fields the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.adFreeDialogNegativeButton = adFreeDialogNegativeButton;
        this.subsSelectDialog = subsSelectDialog;
        this.subsSelectDisclaimer = subsSelectDisclaimer;
        this.subsSelectFrame = subsSelectFrame;
        this.subsSelectHeaderText = subsSelectHeaderText;
        this.subsSelectPrimaryPromotionalText = subsSelectPrimaryPromotionalText;
        this.subsSelectPrimarySubscriptionButton = subsSelectPrimarySubscriptionButton;
        this.subsSelectSecondaryPromotionalText = subsSelectSecondaryPromotionalText;
        this.subsSelectSecondarySubscriptionButton = subsSelectSecondarySubscriptionButton;
        this.subsSelectSubscriberMessage = subsSelectSubscriberMessage;
    }

    public abstract void setViewModel(@Nullable SubscriptionSelectionView.ViewModel viewModel);

    @Nullable
    public SubscriptionSelectionView.ViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * With attachToRoot false, root only lends layout parameters and the caller adds the view.
     */
    @NonNull
    public static SubscriptionSelectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SubscriptionSelectionViewBinding>inflateInternal(inflater, R.layout.subscription_selection_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static SubscriptionSelectionViewBinding bind(@NonNull View view) {
        return (SubscriptionSelectionViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.subscription_selection_view);
    }
}
