/*
 * Implements the blocking paywall binding with the same dirty bits as the card binding: 0x1 for a
 * new view model, 0x2 for a new handler and 0x4 for a full rebind. executeBindings sets the hidden
 * paragraph from the outer view model and unwraps its card view model for
 * PaywallViewBindingImpl.bindCard. Clicks with ids 1 to 3 unwrap it again and go to
 * PaywallViewBindingImpl.onCardClick, so both layouts share the same text, visibility and click
 * rules.
 */
package com.alravik.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravik.android.news.ui.view.PaywallView;

/**
 * Binds paywall_view_blocking to its view model and routes its three clicks (1 subscribe, 2 sign in, 3 create
 * account) to the interaction handler.
 */
public class PaywallViewBlockingBindingImpl extends PaywallViewBlockingBinding implements com.alravik.android.news.generated.callback.OnClickListener.Listener {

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

    public PaywallViewBlockingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns seven views: index 0 is the root, and 1 to 6 are the named views
        // cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private PaywallViewBlockingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices follow super's parameter order: create account 5, description 2, header 1,
        // hidden paragraph 6, sign in 4, subscribe 3.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[3]
            );
        ((View) bindings[0]).setTag(null);
        this.paywallCreateAccount.setTag(null);
        this.paywallDescription.setTag(null);
        this.paywallHeader.setTag(null);
        this.paywallSignIn.setTag(null);
        // Tags are cleared once the views are found; setRootTag records this binding on the root
        // for later bind calls.
        this.paywallHiddenParagraph.setTag(null);
        this.paywallSubscribeButton.setTag(null);
        setRootTag(root);
        mCallback1 = new com.alravik.android.news.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.alravik.android.news.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.alravik.android.news.generated.callback.OnClickListener(this, 3);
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
        if (com.alravik.android.news.BR.paywallBlockingViewModel == variableId) {
            setPaywallBlockingViewModel((com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel) variable);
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
    public void setPaywallBlockingViewModel(@Nullable com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel viewModel) {
        this.mPaywallBlockingViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.alravik.android.news.BR.paywallBlockingViewModel);
        // Only the view model setter rebinds; the handler is read at click time.
        super.requestRebind();
    }

    @Override
    public void setInteractionHandler(@Nullable PaywallView.InteractionHandler interactionHandler) {
        this.mInteractionHandler = interactionHandler;
        synchronized(this) {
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
            dirtyFlags = mDirtyFlags;
            // Reading and clearing the mask under the setters' lock keeps any bit set mid-bind for
            // the next pass.
            mDirtyFlags = 0;
        }
        com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel viewModel = mPaywallBlockingViewModel;
        // Listeners are set once; they read the current view model and handler at click time.
        if ((dirtyFlags & 0x4L) != 0) {
            this.paywallSubscribeButton.setOnClickListener(mCallback1);
            this.paywallSignIn.setOnClickListener(mCallback2);
            this.paywallCreateAccount.setOnClickListener(mCallback3);
        }
        // 0x5 fires on a new view model or a full rebind; flags 0x2 alone change nothing on
        // screen.
        if ((dirtyFlags & 0x5L) != 0) {
            // A null outer view model gives a null card, so bindCard blanks the texts and hides
            // both links.
            PaywallView.ViewModel card = viewModel != null ? viewModel.getPaywallViewModel() : null;
            // The hidden paragraph is the only text read from the outer view model itself, and a
            // null view model clears it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallHiddenParagraph, viewModel != null ? viewModel.getHiddenParagraph() : null);
            PaywallViewBindingImpl.bindCard(this.paywallHeader, this.paywallDescription, this.paywallSubscribeButton,
                    this.paywallSignIn, this.paywallCreateAccount, card);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel viewModel = mPaywallBlockingViewModel;
        if (viewModel != null) {
            // The card is unwrapped at tap time, so a view model swapped in after binding is the
            // one that receives the click.
            PaywallViewBindingImpl.onCardClick(sourceId, viewModel.getPaywallViewModel(), mInteractionHandler);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
