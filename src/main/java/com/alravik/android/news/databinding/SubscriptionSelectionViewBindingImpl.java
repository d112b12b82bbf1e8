/*
 * Binds the subscription-selection layout to a SubscriptionSelectionView.ViewModel and routes its
 * clicks back to that model. The constructor maps the inflated view tree into fields, creates four
 * click callbacks and marks everything dirty. After that, setViewModel and the signedIn LiveData
 * observer set bits in mDirtyFlags and request a rebind, and executeBindings reads and clears
 * those bits to decide which views to refresh. Bit 0x1 means the signedIn value changed, 0x2 means
 * the view model was replaced, and 0x4 means a full rebind, which is the one case that attaches
 * click listeners. Clicks arrive in _internalCallbackOnClick, which reads the current mViewModel
 * at click time.
 */
package com.alravik.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravik.android.news.R;

/**
 * Implementing the Listener interface lets each
 * com.alravik.android.news.generated.callback.OnClickListener built in the constructor call
 * _internalCallbackOnClick with the id it was created with.
 */
public class SubscriptionSelectionViewBindingImpl extends SubscriptionSelectionViewBinding implements com.alravik.android.news.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings has nothing extra to resolve for them.
        sIncludes = null;
        // These views have ids but no binding expressions, and the numbers are their slots in the
        // bindings array. That is why the constructor reads bindings[11], [12] and [13] for the
        // dialog, the frame and the disclaimer.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.subs_select_dialog, 11);
        sViewsWithIds.put(R.id.subs_select_frame, 12);
        sViewsWithIds.put(R.id.subs_select_disclaimer, 13);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    // click callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public SubscriptionSelectionViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the size of the bindings array. Slots 0 to 10 hold the views that take
        // expressions, and slots 11 to 13 hold the id-only views registered in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private SubscriptionSelectionViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable fields this binding tracks. It matches the single
        // local field id 0 that executeBindings uses for the signedIn LiveData.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (com.alravik.android.news.ui.view.MaxWidthLinearLayout) bindings[12]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (com.alravik.android.news.ui.view.RippleButton) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (com.alravik.android.news.ui.view.RippleButton) bindings[8]
            , (android.widget.TextView) bindings[10]
            );
        // Clearing each tag drops the marker the layout used to find this view during mapping,
        // which leaves the tag free for other use.
        this.adFreeDialogNegativeButton.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.subsSelectHeaderText.setTag(null);
        this.subsSelectPrimaryPromotionalText.setTag(null);
        this.subsSelectPrimarySubscriptionButton.setTag(null);
        this.subsSelectSecondaryPromotionalText.setTag(null);
        this.subsSelectSecondarySubscriptionButton.setTag(null);
        this.subsSelectSubscriberMessage.setTag(null);
        // Linking the binding to its root view lets the binding be looked up again from that view
        // later.
        setRootTag(root);
        // listeners
        mCallback4 = new com.alravik.android.news.generated.callback.OnClickListener(this, 4);
        // Ids 1 to 4 come back as sourceId in _internalCallbackOnClick: 1 cancels, 2 subscribes to
        // the primary subscription, 3 subscribes to the secondary one, and 4 signs in.
        mCallback2 = new com.alravik.android.news.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.alravik.android.news.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.alravik.android.news.generated.callback.OnClickListener(this, 1);
        // This runs after the callbacks are assigned, so the first executeBindings sees bit 0x4
        // and attaches non-null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is a plain assignment, not an OR, so it replaces any pending bits. Because
                // 0x4 also passes the 0x6 and 0x7 masks in executeBindings, it refreshes every
                // view as well as the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts, including the all-ones value the field holds before the
            // constructor's invalidateAll replaces it with 0x4.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 4 is the variable this binding uses for its view model, the same id passed to
        // notifyPropertyChanged. Any other id returns false so the caller knows this layout has no
        // such variable.
        if (4 == variableId) {
            setViewModel((com.alravik.android.news.ui.view.SubscriptionSelectionView.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.alravik.android.news.ui.view.SubscriptionSelectionView.ViewModel ViewModel) {
        // The field is written before the flag is raised, and executeBindings copies mViewModel
        // after taking the flags, so the pass that handles bit 0x2 sees the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes executeBindings call every view model getter again. It does not
            // reattach the listeners, which only happens under 0x4.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the signedIn LiveData registered in executeBindings. Any other id
        // reports no change, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSignedIn((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSignedIn(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelSignedIn, int fieldId) {
        // A fieldId of 0 means the observed value as a whole changed. Bit 0x1 fails the 0x6 mask,
        // so the rebind that follows refreshes only the subscriber message's visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. Changes that arrive while the views are
        // being updated then set fresh bits and schedule another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence viewModelPrimarySubscriptionTitle = null;
        java.lang.CharSequence viewModelPrimarySubscriptionPromoText = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelSignedIn = null;
        java.lang.CharSequence viewModelSecondarySubscriptionPromoText = null;
        java.lang.CharSequence viewModelSecondarySubscriptionTitle = null;
        int viewModelSecondarySubscriptionISNullViewGONEViewVISIBLE = 0;
        int viewModelHeaderColorGetValueAndroidResourceColor = 0;
        int viewModelSignedInGetValueViewGONEViewVISIBLE = 0;
        java.lang.CharSequence viewModelSubheaderAndroidStringDefaultSubheaderText = null;
        android.graphics.drawable.Drawable viewModelHeaderImageIdGetValueAndroidDrawableDefaultHeaderImage = null;
        int viewModelSecondarySubscriptionPromoTextISNullViewGONEViewVISIBLE = 0;
        int viewModelPrimarySubscriptionPromoTextISNullViewGONEViewVISIBLE = 0;
        boolean viewModelSignedInGetValue = false;
        java.lang.CharSequence viewModelBodyAndroidStringDefaultBodyText = null;
        java.lang.CharSequence viewModelSignInTitleAndroidStringDefaultSignInTitle = null;
        java.lang.CharSequence viewModelHeaderAndroidStringDefaultHeaderText = null;
        // The model is read once into a local so that a setViewModel call during this pass cannot
        // mix values from two models.
        com.alravik.android.news.ui.view.SubscriptionSelectionView.ViewModel viewModel = mViewModel;

        // Mask 0x7 covers all three triggers. The inner 0x6 block runs only when the model was
        // replaced or everything was invalidated, so a signedIn change on its own skips the getter
        // calls.
        if ((dirtyFlags & 0x7L) != 0) {


            // In this block, header color and header image are Integer resource ids. safeUnbox
            // turns null into 0, and the id is resolved through ContextCompat against the root
            // view's context, so the model is expected to return color and drawable resource ids.
            if ((dirtyFlags & 0x6L) != 0) {

                    // read viewModel != null
                    boolean viewModelJavaLangObjectNull = false;
                    // read viewModel
                    com.alravik.android.news.ui.view.SubscriptionSelectionView.ViewModel viewModel_1 = null;
                    // read viewModel != null ? viewModel.getHeader() : null
                    java.lang.CharSequence viewModelHeaderViewModelGetHeader = null;
                    // read viewModel.getPrimarySubscription()
                    com.alravik.android.news.ui.view.SubscriptionSelectionView.Subscription viewModelGetPrimarySubscription = null;
                    // read viewModel.getSecondarySubscription()
                    com.alravik.android.news.ui.view.SubscriptionSelectionView.Subscription viewModelGetSecondarySubscription = null;
                    // read viewModel.getHeaderColor()
                    java.lang.Integer viewModelGetHeaderColor = null;
                    // read viewModel.getSignInTitle()
                    java.lang.CharSequence viewModelGetSignInTitle = null;
                    // read viewModel != null ? viewModel.getBody() : null
                    java.lang.CharSequence viewModelBodyViewModelGetBody = null;
                    // read viewModel.getHeaderImageId()
                    java.lang.Integer viewModelGetHeaderImageId = null;
                    // read viewModel != null ? viewModel.getSubheader() : null
                    java.lang.CharSequence viewModelSubheaderViewModelGetSubheader = null;

                    // With a null model every getter result stays null. Text setters then receive
                    // null, and both subscriptions count as absent.
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {
                        viewModel_1 = viewModel;
                        viewModelHeaderViewModelGetHeader = viewModel_1.getHeader();
                        viewModelGetPrimarySubscription = viewModel_1.getPrimarySubscription();
                        viewModelBodyViewModelGetBody = viewModel_1.getBody();
                        viewModelGetSecondarySubscription = viewModel_1.getSecondarySubscription();
                        viewModelGetHeaderColor = viewModel_1.getHeaderColor();
                        viewModelSubheaderViewModelGetSubheader = viewModel_1.getSubheader();
                        viewModelGetHeaderImageId = viewModel_1.getHeaderImageId();
                        viewModelGetSignInTitle = viewModel_1.getSignInTitle();
                    }


                if (viewModelJavaLangObjectNull) {
                    // read (viewModel != null) ? (viewModel.getHeader()) : (null)
                    viewModelHeaderAndroidStringDefaultHeaderText = viewModelHeaderViewModelGetHeader;
                    // read (viewModel != null) ? (viewModel.getBody()) : (null)
                    viewModelBodyAndroidStringDefaultBodyText = viewModelBodyViewModelGetBody;
                    // read (viewModel != null) ? (viewModel.getSubheader()) : (null)
                    viewModelSubheaderAndroidStringDefaultSubheaderText = viewModelSubheaderViewModelGetSubheader;
                }
                // read viewModel.primarySubscription != null
                boolean viewModelPrimarySubscriptionJavaLangObjectNull = (viewModelGetPrimarySubscription) != (null);
                // read viewModel.secondarySubscription != null
                boolean viewModelSecondarySubscriptionJavaLangObjectNull = (viewModelGetSecondarySubscription) != (null);
                // read viewModel.headerColor.getValue()
                int viewModelHeaderColorGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelGetHeaderColor);
                // read (viewModel != null) ? (viewModel.getSignInTitle()) : (null)
                viewModelSignInTitleAndroidStringDefaultSignInTitle = viewModelGetSignInTitle;
                // read viewModel.headerImageId.getValue()
                int viewModelHeaderImageIdGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelGetHeaderImageId);

                // A missing primary subscription leaves its title and promo text null. Nothing
                // here changes the primary button's visibility; only its promo text view is hidden
                // when that text is null.
                if (viewModelPrimarySubscriptionJavaLangObjectNull) {
                    // read viewModel.getPrimarySubscription().getTitle()
                    java.lang.CharSequence viewModelGetPrimarySubscriptionTitle = viewModelGetPrimarySubscription.getTitle();
                    // read viewModel.getPrimarySubscription().getPromoText()
                    java.lang.CharSequence viewModelGetPrimarySubscriptionPromoText = viewModelGetPrimarySubscription.getPromoText();


                    // read (viewModel.getPrimarySubscription() != null) ? (viewModel.getPrimarySubscription().getTitle()) : (null)
                    viewModelPrimarySubscriptionTitle = viewModelGetPrimarySubscriptionTitle;
                    // read (viewModel.getPrimarySubscription() != null) ? (viewModel.getPrimarySubscription().getPromoText()) : (null)
                    viewModelPrimarySubscriptionPromoText = viewModelGetPrimarySubscriptionPromoText;
                }
                // The secondary subscription also decides its button's visibility: null gives
                // View.GONE and any subscription gives View.VISIBLE.
                if (viewModelSecondarySubscriptionJavaLangObjectNull) {
                    // read viewModel.getSecondarySubscription().getPromoText()
                    java.lang.CharSequence viewModelGetSecondarySubscriptionPromoText = viewModelGetSecondarySubscription.getPromoText();
                    // read viewModel.getSecondarySubscription().getTitle()
                    java.lang.CharSequence viewModelGetSecondarySubscriptionTitle = viewModelGetSecondarySubscription.getTitle();


                    // read (viewModel.getSecondarySubscription() != null) ? (viewModel.getSecondarySubscription().getPromoText()) : (null)
                    viewModelSecondarySubscriptionPromoText = viewModelGetSecondarySubscriptionPromoText;
                    // read (viewModel.getSecondarySubscription() != null) ? (viewModel.getSecondarySubscription().getTitle()) : (null)
                    viewModelSecondarySubscriptionTitle = viewModelGetSecondarySubscriptionTitle;
                }
                // read (viewModel.getSecondarySubscription() == null) ? (View.GONE) : (View.VISIBLE)
                viewModelSecondarySubscriptionISNullViewGONEViewVISIBLE = ((viewModelSecondarySubscriptionJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read androidx.core.content.ContextCompat.getColor(boundView.getRoot().getContext(), viewModel.headerColor.getValue())
                viewModelHeaderColorGetValueAndroidResourceColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), viewModelHeaderColorGetValue);
                // read androidx.core.content.ContextCompat.getDrawable(boundView.getRoot().getContext(), viewModel.headerImageId.getValue())
                viewModelHeaderImageIdGetValueAndroidDrawableDefaultHeaderImage = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), viewModelHeaderImageIdGetValue);

                if((dirtyFlags & 0x6L) != 0) {
                    if(viewModelSecondarySubscriptionJavaLangObjectNull) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                    // read viewModel.primarySubscription.promoText != null
                    boolean viewModelPrimarySubscriptionPromoTextJavaLangObjectNull = (viewModelPrimarySubscriptionPromoText) != (null);
                    // read viewModel.secondarySubscription.promoText != null
                    boolean viewModelSecondarySubscriptionPromoTextJavaLangObjectNull = (viewModelSecondarySubscriptionPromoText) != (null);

                    // Each promo text view is shown only when its text is non-null. A null promo
                    // text gives View.GONE, so the view takes no space, while an empty string
                    // still gives View.VISIBLE.
                    if((dirtyFlags & 0x6L) != 0) {
                        if(viewModelPrimarySubscriptionPromoTextJavaLangObjectNull) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }

                    // read (viewModel.primarySubscription.promoText != null) ? (View.VISIBLE) : (View.GONE)
                    viewModelPrimarySubscriptionPromoTextISNullViewGONEViewVISIBLE = ((viewModelPrimarySubscriptionPromoTextJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                    if((dirtyFlags & 0x6L) != 0) {
                        if(viewModelSecondarySubscriptionPromoTextJavaLangObjectNull) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }

                    // read (viewModel.secondarySubscription.promoText != null) ? (View.VISIBLE) : (View.GONE)
                    viewModelSecondarySubscriptionPromoTextISNullViewGONEViewVISIBLE = ((viewModelSecondarySubscriptionPromoTextJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

                // The LiveData is fetched on every pass, including a pass triggered by 0x1 alone,
                // and registered under local field 0. updateLiveDataRegistration moves the
                // observer when a new model returns a different LiveData, and passing null removes
                // it.
                viewModelSignedIn = viewModel != null ? viewModel.getSignedIn() : null;
                updateLiveDataRegistration(0, viewModelSignedIn);

                // A missing LiveData or a null value unboxes to false, which makes the subscriber
                // message VISIBLE. A true value hides it with View.GONE.
                viewModelSignedInGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSignedIn != null ? viewModelSignedIn.getValue() : null);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelSignedInGetValue) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

            // read viewModel.signedIn.getValue() ? View.GONE : View.VISIBLE
            viewModelSignedInGetValueViewGONEViewVISIBLE = ((viewModelSignedInGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // Listeners are attached only on a full invalidation because the callbacks are final and
        // never change. Later model swaps keep them, and each callback reads mViewModel when
        // clicked.
        if ((dirtyFlags & 0x4L) != 0) {

            this.adFreeDialogNegativeButton.setOnClickListener(mCallback1);
            this.subsSelectPrimarySubscriptionButton.setOnClickListener(mCallback2);
            this.subsSelectSecondarySubscriptionButton.setOnClickListener(mCallback3);
            this.subsSelectSubscriberMessage.setOnClickListener(mCallback4);
        }
        // TextViewBindingAdapter.setText skips the update when the new text matches what the view
        // already shows, which avoids needless relayout on repeated passes.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView3, viewModelHeaderImageIdGetValueAndroidDrawableDefaultHeaderImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelSubheaderAndroidStringDefaultSubheaderText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelBodyAndroidStringDefaultBodyText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subsSelectHeaderText, viewModelHeaderAndroidStringDefaultHeaderText);
            this.subsSelectHeaderText.setTextColor(viewModelHeaderColorGetValueAndroidResourceColor);
            this.subsSelectPrimaryPromotionalText.setVisibility(viewModelPrimarySubscriptionPromoTextISNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subsSelectPrimaryPromotionalText, viewModelPrimarySubscriptionPromoText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subsSelectPrimarySubscriptionButton, viewModelPrimarySubscriptionTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subsSelectSecondaryPromotionalText, viewModelSecondarySubscriptionPromoText);
            this.subsSelectSecondaryPromotionalText.setVisibility(viewModelSecondarySubscriptionPromoTextISNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subsSelectSecondarySubscriptionButton, viewModelSecondarySubscriptionTitle);
            this.subsSelectSecondarySubscriptionButton.setVisibility(viewModelSecondarySubscriptionISNullViewGONEViewVISIBLE);
            // The subscriber message shows the sign-in title and is also the click target for
            // callback id 4, which calls onSignIn.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subsSelectSubscriberMessage, viewModelSignInTitleAndroidStringDefaultSignInTitle);
        }
        // This is the one view that a signedIn change alone (bit 0x1) refreshes.
        if ((dirtyFlags & 0x7L) != 0) {

            this.subsSelectSubscriberMessage.setVisibility(viewModelSignedInGetValueViewGONEViewVISIBLE);
        }
    }
    /**
     * Each case checks for a null view model, and the subscribe cases also check for a null
     * subscription, so a click with no model or no subscription does nothing. mViewModel is copied
     * into a local first so that the check and the call use the same model.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.alravik.android.news.ui.view.SubscriptionSelectionView.ViewModel viewModel = mViewModel;
        // viewModel.getPrimarySubscription()
        com.alravik.android.news.ui.view.SubscriptionSelectionView.Subscription viewModelGetPrimarySubscription;
        // viewModel.getSecondarySubscription()
        com.alravik.android.news.ui.view.SubscriptionSelectionView.Subscription viewModelGetSecondarySubscription;
        // viewModel.getSecondarySubscription().getSku()
        java.lang.String viewModelGetSecondarySubscriptionSku;
        // viewModel.getPrimarySubscription().getSku()
        java.lang.String viewModelGetPrimarySubscriptionSku;
        // viewModel != null
        boolean viewModelJavaLangObjectNull;
        switch(sourceId) {
            case 4: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onSignIn();
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onCancel();
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModelGetSecondarySubscription = viewModel.getSecondarySubscription();
                    // viewModelGetSecondarySubscription != null
                    boolean viewModelGetSecondarySubscriptionJavaLangObjectNull = (viewModelGetSecondarySubscription) != (null);
                    if (viewModelGetSecondarySubscriptionJavaLangObjectNull) {
                        viewModelGetSecondarySubscriptionSku = viewModelGetSecondarySubscription.getSku();
                        // The subscription is fetched again at click time, so the sku passed is
                        // the model's current one, not the one in place when the button's title
                        // was bound.
                        viewModel.onSubscribeClick(viewModelGetSecondarySubscriptionSku);
                    }
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModelGetPrimarySubscription = viewModel.getPrimarySubscription();
                    // viewModelGetPrimarySubscription != null
                    boolean viewModelGetPrimarySubscriptionJavaLangObjectNull = (viewModelGetPrimarySubscription) != (null);
                    if (viewModelGetPrimarySubscriptionJavaLangObjectNull) {
                        viewModelGetPrimarySubscriptionSku = viewModelGetPrimarySubscription.getSku();
                        viewModel.onSubscribeClick(viewModelGetPrimarySubscriptionSku);
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
