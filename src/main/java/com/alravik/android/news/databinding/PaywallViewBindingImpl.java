/*
 * Implements the paywall card binding around a dirty bitmask: 0x1 marks a new view model, 0x2 a
 * new handler and 0x4 a full rebind. Each setter sets its bit, and the view model setter also
 * requests a rebind. executeBindings takes and clears the mask, attaches the click listeners on a
 * full rebind and redraws the card through bindCard. Each listener carries an id from 1 to 3,
 * which _internalCallbackOnClick passes to onCardClick with the current view model and handler.
 * Both helpers are static so the blocking paywall binding reuses them.
 */
package com.alravik.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravik.android.news.ui.view.PaywallView;

/**
 * Binds paywall_view to its view model and routes its three clicks (1 subscribe, 2 sign in, 3 create
 * account) to the interaction handler.
 */
public class PaywallViewBindingImpl extends PaywallViewBinding implements com.alravik.android.news.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public PaywallViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings yields six views at indices 0 to 5, which the private constructor then
        // casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private PaywallViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Super's parameters are in name order, so create account is index 5, description 2,
        // header 1, sign in 4 and subscribe 3, with 0 the root; zero local fields matches
        // onFieldChange ignoring every field.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[3]
            );
        ((View) bindings[0]).setTag(null);
        // Once the views are found their tags are cleared; setRootTag then records this binding on
        // the root so later bind calls can find it.
        this.paywallCreateAccount.setTag(null);
        this.paywallDescription.setTag(null);
        this.paywallHeader.setTag(null);
        this.paywallSignIn.setTag(null);
        this.paywallSubscribeButton.setTag(null);
        setRootTag(root);
        mCallback1 = new com.alravik.android.news.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.alravik.android.news.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.alravik.android.news.generated.callback.OnClickListener(this, 3);
        // Field initializers have run by now, so this replaces the all-ones mask with 0x4 and
        // schedules the first full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.alravik.android.news.BR.paywallViewModel == variableId) {
            setPaywallViewModel((PaywallView.ViewModel) variable);
        } else if (com.alravik.android.news.BR.interactionHandler == variableId) {
            setInteractionHandler((PaywallView.InteractionHandler) variable);
        } else {
            // false tells a generic caller that this layout has no such variable; a value of the
            // wrong type throws ClassCastException at the cast.
            return false;
        }
        return true;
    }

    @Override
    public void setPaywallViewModel(@Nullable PaywallView.ViewModel viewModel) {
        this.mPaywallViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.alravik.android.news.BR.paywallViewModel);
        super.requestRebind();
    }

    @Override
    public void setInteractionHandler(@Nullable PaywallView.InteractionHandler interactionHandler) {
        this.mInteractionHandler = interactionHandler;
        synchronized(this) {
            // No rebind is requested because the listeners read mInteractionHandler at tap time,
            // so a new handler applies from the next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.alravik.android.news.BR.interactionHandler);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Reading and clearing the mask under the lock the setters use keeps any bit set
            // during binding for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PaywallView.ViewModel viewModel = mPaywallViewModel;
        // Listeners are set once; they read the current view model and handler at click time.
        if ((dirtyFlags & 0x4L) != 0) {
            this.paywallSubscribeButton.setOnClickListener(mCallback1);
            this.paywallSignIn.setOnClickListener(mCallback2);
            this.paywallCreateAccount.setOnClickListener(mCallback3);
        }
        // 0x5 matches a new view model or a full rebind: for example, flags 0x1 redraw the texts
        // but keep the listeners, and 0x2 alone skips both blocks.
        if ((dirtyFlags & 0x5L) != 0) {
            PaywallView.ViewModel card = viewModel;
            PaywallViewBindingImpl.bindCard(this.paywallHeader, this.paywallDescription, this.paywallSubscribeButton,
                    this.paywallSignIn, this.paywallCreateAccount, card);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // The view model is read at tap time, so a tap before any view model is set does nothing;
        // the handler passed on may be null.
        PaywallView.ViewModel viewModel = mPaywallViewModel;
        if (viewModel != null) {
            PaywallViewBindingImpl.onCardClick(sourceId, viewModel, mInteractionHandler);
        }
    }

    /** Sets the card texts; a null view model clears them, and a missing link is hidden. */
    static void bindCard(android.widget.TextView header, android.widget.TextView description, android.widget.Button subscribe,
                         android.widget.TextView signIn, android.widget.TextView createAccount, @Nullable PaywallView.ViewModel card) {
        // Every text is reset, even to null, so a cleared view model blanks reused views instead
        // of leaving old text.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(header, card != null ? card.getHeader() : null);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(description, card != null ? card.getDescription() : null);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(subscribe, card != null ? card.getSubscribe() : null);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(signIn, card != null ? card.getSignIn() : null);
        // The link shows only when there is a view model and its flag is true; for example,
        // isSignInVisible false hides sign in even though its text was set.
        signIn.setVisibility(card != null && card.isSignInVisible() ? View.VISIBLE : View.GONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(createAccount, card != null ? card.getCreateAccount() : null);
        createAccount.setVisibility(card != null && card.isCreateAccountVisible() ? View.VISIBLE : View.GONE);
    }

    static void onCardClick(int sourceId, PaywallView.ViewModel card, @Nullable PaywallView.InteractionHandler handler) {
        // These ids match the ones given to mCallback1 to mCallback3; any other id is ignored.
        switch (sourceId) {
            case 1:
                card.onSubscribe(handler);
                break;
            case 2:
                card.onSignIn(handler);
                break;
            case 3:
                card.onCreateAccount(handler);
                break;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
