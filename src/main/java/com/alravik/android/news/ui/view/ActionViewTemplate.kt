/*
 * A full-width frame that inflates the action template and lets a typed view model fill it in,
 * acting as a list-adapter binder. The companion factory creates binders only for the enhanced
 * feedback model, handing each one the shared model held there. Binding repeats on every adapter
 * bind.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.entities.FrontElementType

open class ActionViewTemplate<T : ActionViewModel> : FrameLayout, SectionNewsListAdapter.ViewBinder {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
      init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
      init()
    }

    /**
     * Called by every constructor; viewModel is still null at this point, so the binding that
     * counts happens later in onBind, after create sets the model.
     */
    fun init() {
      layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      View.inflate(context, R.layout.action_view_template, this)
      viewModel?.bind(this)
    }

    var viewModel: T? = null

    /**
     * Both arguments are ignored; the view simply rebinds its current model.
     */
    override fun onBind(targetedContent: Boolean, pos: Int) {
      viewModel?.bind(this)
    }

    companion object {
        /**
         * Shared across all binders: every binder created afterwards gets whatever model is stored
         * here, starting with Empty.
         */
        var enhancedViewModel: EnhancedFeedbackViewModel = EnhancedFeedbackViewModel.Empty

        /**
         * The reified type allows a runtime class check; any type other than
         * EnhancedFeedbackViewModel throws IllegalStateException.
         */
        internal inline fun <reified T> create(context: Context): SectionNewsListAdapter.ViewBinder {
            if (T::class == EnhancedFeedbackViewModel::class) {
                val binder = ActionViewTemplate<EnhancedFeedbackViewModel>(context)
                binder.viewModel = enhancedViewModel

                return binder
            } else {
                throw IllegalStateException()
            }
        }
    }

    interface ModuleCloser {
        fun removeActionViewTemplate(frontElementType: FrontElementType)
    }
}
