/*
 * Decides which feedback card the enhanced-feedback module shows (a rating prompt, a survey
 * prompt, a thank-you note or nothing), binds it into an ActionViewTemplate and handles its
 * buttons. The companion's show fills the shared ActionViewTemplate.enhancedViewModel only while
 * it holds Empty, trying RatingFeedback before SurveyFeedback, and a pending sayThankyou flag
 * overrides that choice. Each subclass's show compares launches since upgrade and days since
 * install, read through PreferencesManager, against configured thresholds scaled by a stored
 * offset. Closing a card increments that offset, so the next prompt needs more launches and days.
 * Button actions record the choice in preferences, start an outside activity and swap the template
 * to ThankYou through completeAction, while closing resets the shared model to Empty and asks a
 * ModuleCloser host to remove the module.
 */
package com.alravik.android.news.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alravik.android.content.ContentRetriever
import com.alravik.android.news.R
import com.alravik.android.news.entities.EnhancedFeedbackConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils

import java.util.Calendar
import java.util.Date

/**
 * The six properties hold what bind writes into the views. Subclasses assign the texts in init
 * blocks, which run after this constructor, so bind sees their values. The visibility fields take
 * View constants.
 */
sealed class EnhancedFeedbackViewModel(
    var titleText: String = "",
    var subText: String = "",
    var topButtonText: String = "",
    var bottomButtonText: String = "",
    var topBtnVisibility: Int = View.VISIBLE,
    var bottomBtnVisibility: Int = View.VISIBLE
) : ActionViewModel{

    companion object {
        // When true, the rating prompt is also shown once the override
        // launch and day thresholds are reached
        @JvmStatic
        var completedFeedbackOverrideTask = false

        /**
         * When set, the next show call replaces whatever card was picked with ThankYou. ThankYou's
         * init clears it again, so one setting yields one thank-you card.
         */
        @JvmStatic
        var sayThankyou = false
        /**
         * Returns true when the shared model is anything but Empty after the checks. A card picked
         * earlier is kept, not re-evaluated, until completeAction or closeComplete resets the
         * model. With the config disabled it returns false and leaves the shared model untouched.
         */
        @JvmStatic
        fun show(context: Context, configs: EnhancedFeedbackConfig): Boolean {

            if(!configs.isEnabled) return false

            if(ActionViewTemplate.enhancedViewModel is Empty) {
                // first check  for feedback rating
                ActionViewTemplate.enhancedViewModel = RatingFeedback.show(context, configs)
            }
            if(ActionViewTemplate.enhancedViewModel is Empty){
                // if no feedback rating, then check for feedback survey
                ActionViewTemplate.enhancedViewModel = SurveyFeedback.show(context, configs)

            }
            if(sayThankyou){
                // a pending thank-you message replaces any other feedback
                ActionViewTemplate.enhancedViewModel = ThankYou(context)
            }

            // if there is at least one enhanced feedback to show, then
            // return true, else, return false
            return (ActionViewTemplate.enhancedViewModel is Empty).not()
        }

        /**
         * Truncating Long division gives whole elapsed units: a gap of 1.5 times TWENTY_FOUR_HOURS
         * yields 1, and a calendar time in the future gives zero or a negative count.
         */
        private  fun daysFromToday(day: Calendar): Long {
            val todayInMillis = Date().time
            return (todayInMillis - day.timeInMillis) / ContentRetriever.TWENTY_FOUR_HOURS
        }
    }
    /**
     * Subclasses supply the button handlers. bind wires them and passes the bound root view, cast
     * to ActionViewTemplate, as the container that completeAction rebinds.
     */
    abstract fun topAction(view: View, container: ActionViewTemplate<*>)
    abstract fun bottomAction(view: View, container: ActionViewTemplate<*>)
    abstract fun close(view: View)

    /**
     * Expects a view that contains these ids and is itself an ActionViewTemplate. The cast happens
     * inside the listeners, so a wrong root type fails only when a button is clicked. Each bind
     * replaces the earlier listeners.
     */
    override fun bind(view: View) {
        val title = view.findViewById<View>(R.id.action_template_title) as TextView
        title.text = titleText

        val subtext = view.findViewById<View>(R.id.action_template_subtext) as TextView
        subtext.text = subText

        val topBtn = view.findViewById<View>(R.id.action_template_top_button) as Button
        topBtn.text = topButtonText
        topBtn.visibility = topBtnVisibility
        topBtn.setOnClickListener{ v ->
            topAction(v, view as ActionViewTemplate<EnhancedFeedbackViewModel>)
        }

        val bottomBtn = view.findViewById<View>(R.id.action_template_bottom_button) as Button
        bottomBtn.text = bottomButtonText
        bottomBtn.visibility = bottomBtnVisibility
        bottomBtn.setOnClickListener { v ->
            bottomAction(v, view as ActionViewTemplate<EnhancedFeedbackViewModel>)
        }

        val closeBtn = view.findViewById<View>(R.id.close_button) as ImageView
        // The bound reference passes the clicked ImageView to close, not the template, so close
        // and closeComplete work from that view's context.
        closeBtn.setOnClickListener(::close)
    }

    /**
     * Puts ThankYou on this template only and rebinds it in place, then clears the shared model.
     * Later show calls therefore pick a card afresh instead of showing ThankYou again, unless
     * sayThankyou is set.
     */
    fun completeAction(view: View){
        val template = view as ActionViewTemplate<EnhancedFeedbackViewModel>
        val context = template.context
        template.viewModel = ThankYou(context)
        template.onBind(false, -1)
        ActionViewTemplate.enhancedViewModel = EnhancedFeedbackViewModel.Empty
    }

    /**
     * Clears the shared choice first. The module is removed only when the view's context
     * implements ModuleCloser; otherwise nothing here removes it.
     */
    fun closeComplete(v: View){
        ActionViewTemplate.enhancedViewModel = EnhancedFeedbackViewModel.Empty
        if(v.context is ActionViewTemplate.ModuleCloser){
            (v.context as ActionViewTemplate.ModuleCloser).removeActionViewTemplate(FrontElementType.ENHANCED_FEEDBACK)
        }
    }
    class SurveyFeedback(context: Context) : EnhancedFeedbackViewModel() {

        companion object {

            fun show(context: Context,
                     configs: EnhancedFeedbackConfig
            ): EnhancedFeedbackViewModel {
                // Retrieve survey configurations
                val survey = configs.conditions.first { c ->
                    c.type == "survey"
                }
                val launchCounterSinceUpgrade =
                    PreferencesManager.getLaunchCounterSinceUpgrade(context)
                val installDate = PreferencesManager.getInstallDate(context)
                val hasCompleteFeedbackSurvey =
                    PreferencesManager.getCompletedFeedback(context)
                val feedbackOffset = PreferencesManager.getFeedbackContentOffset(context)
                // Both thresholds scale with the offset, and days use >=. For example, launches 5,
                // days 7 and offset 2 need at least 10 launches and 14 days, and the survey must
                // not be marked completed.
                if (launchCounterSinceUpgrade >= survey.launches * feedbackOffset &&
                    daysFromToday(installDate) >= survey.days * feedbackOffset &&
                    !hasCompleteFeedbackSurvey
                ) {
                    return SurveyFeedback(context)
                }

                return Empty
            }
        }

        init {
            topButtonText = context.getString(R.string.enhanced_feedback_survey_top_button)
            bottomButtonText =  context.getString(R.string.enhanced_feedback_survey_bottom_button)
            titleText = context.getString(R.string.enhanced_feedback_survey_title)
            subText = context.getString(R.string.enhanced_feedback_survey_subtext)
        }

        override fun topAction(view: View, container: ActionViewTemplate<*>) {
            // Opens the feedback activity, then the module shows the thank you info.
            val intent = Utils.getFeedbackIntent(view.context, null)
            // Marking completion before starting the activity means show returns Empty for the
            // survey from now on, whatever the activity does.
            PreferencesManager.setCompletedFeedback(view.context, true)
            if(view.context != null) {
                view.context.startActivity(intent)
            }
            completeAction(container)
        }

        override fun bottomAction(view: View, container: ActionViewTemplate<*>) {
            // Opens activity to send feedback email - For answering Survey questions
            // Then the module shows the thank you info.
            val intent = Utils.getFeedbackIntent(view.context, "1")
            // Same completion flag as the top button, so either button ends the survey card for
            // good.
            PreferencesManager.setCompletedFeedback(view.context, true)
            view.context.startActivity(intent)
            completeAction(container)
        }

        override fun close(view: View) {
            // Just close and restart
            PreferencesManager.incrementFeedbackContentOffset(view.context)
            closeComplete(view)
        }

    }

    class RatingFeedback(context: Context) : EnhancedFeedbackViewModel() {
        init {
            topButtonText = context.getString(R.string.enhanced_feedback_rating_top_button)
            bottomButtonText =  context.getString(R.string.enhanced_feedback_rating_bottom_button)
            titleText = context.getString(R.string.enhanced_feedback_title_rating)
            subText = context.getString(R.string.enhanced_feedback_rating_subtext)
        }

        companion object {

            fun show(context: Context,
                     configs: EnhancedFeedbackConfig
            ): EnhancedFeedbackViewModel {
                // Once this preference reports rated or feedback left, the rating card never
                // returns, whatever the thresholds.
                if(PreferencesManager.hasRatedOrLeftFeedback(context)){
                    return Empty
                }
                // Retrieve Rate configurations
                val rateConditions = configs.conditions.first { c ->
                    c.type == "rate"
                }
                val launchCounterSinceUpgrade =
                    PreferencesManager.getLaunchCounterSinceUpgrade(context)
                val installDate = PreferencesManager.getInstallDate(context)
                // The fixed override thresholds are not scaled by the offset and are tried first.
                // If they fail, the scaled check below still runs.
                if (completedFeedbackOverrideTask){
                    if (launchCounterSinceUpgrade >= rateConditions.overrideLaunches &&
                        daysFromToday(installDate) > rateConditions.overrideDays
                    ) {
                        return RatingFeedback(context)
                    }
                }
                val feedbackRatingOffset = PreferencesManager.getFeedbackRatingOffset(context)
                // Days use a strict >, unlike the survey's >=. With days 7 and offset 1, at least
                // 8 whole days must have passed.
                if (launchCounterSinceUpgrade >= rateConditions.launches * feedbackRatingOffset &&
                    daysFromToday(installDate) > rateConditions.days * feedbackRatingOffset
                ) {
                    return RatingFeedback(context)
                }

                return Empty
            }
        }


        override fun topAction(view: View, container: ActionViewTemplate<*>) {
            // Opens the app's store page for rating, then the module shows the thank you info.
            val appContext = view.context.applicationContext
            PreferencesManager.rateOrLeaveFeedback(view.context, true)
            // The intent is started from the application context, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed.
            val uri = Uri.parse("market://details?id=" + appContext.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                appContext.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // No store app can handle the link; the module still shows the thank you info.
            }
            completeAction(container)
        }

        override fun bottomAction(view: View, container: ActionViewTemplate<*>) {

            // Opens activity to send feedback email - For answering feedback questions
            // Then the module shows the thank you info.
            val intent = Utils.getFeedbackIntent(view.context, "1")
            // This sets the survey's completion flag, so sending feedback from the rating card
            // also stops the survey card from appearing.
            PreferencesManager.setCompletedFeedback(view.context, true)
            view.context.startActivity(intent)
            completeAction(container)
        }

        override fun close(view: View) {
            // Only the rating offset grows; the survey offset is unchanged.
            PreferencesManager.incrementFeedbackRatingOffset(view.context)
            closeComplete(view)
        }

    }

    /**
     * The top button is GONE and takes no layout space, while the bottom one is INVISIBLE and
     * keeps its space. Both have empty texts and do nothing.
     */
    class ThankYou(context: Context) : EnhancedFeedbackViewModel(topBtnVisibility = View.GONE, bottomBtnVisibility = View.INVISIBLE) {
        init {
            titleText = context.getString(R.string.enhanced_feedback_title_thankyou)
            subText = context.getString(R.string.enhanced_feedback_text_thank_you_text)
            // Building this card consumes the pending flag, so the next show call falls back to
            // the threshold checks.
            sayThankyou = false
        }
        override fun topAction(view: View, container: ActionViewTemplate<*>) {}

        override fun bottomAction(view: View, container: ActionViewTemplate<*>) {}

        override fun close(view: View) {
            // Cleared again in case the flag was set while this card was displayed.
            sayThankyou = false
            closeComplete(view)
        }

    }

    /**
     * Binding Empty shows nothing. It asks a ModuleCloser host to remove the module instead, and
     * its buttons and close do nothing.
     */
    object Empty: EnhancedFeedbackViewModel() {
        override fun topAction(view: View, container: ActionViewTemplate<*>){}

        override fun bottomAction(view: View, container: ActionViewTemplate<*>){}

        override fun close(view: View){}
        override fun bind(v: View){
            if(v.context is ActionViewTemplate.ModuleCloser){
                (v.context as ActionViewTemplate.ModuleCloser).removeActionViewTemplate(FrontElementType.ENHANCED_FEEDBACK)
            }
        }
    }
}
