/*
 * Stateless helpers that the front adapters call to decide what a section shows and to build its
 * rows. The decisions read the nav module, the front config, the selected local publication and
 * resources. These cover the local section state, gloss promotion, footer eligibility and column
 * layout. The view builders inflate or construct rows with full-width, wrap-height params and
 * leave attaching them to the caller. The newsletter card is the one piece with behaviour: it
 * validates the address and passes it, with the first enabled newsletter's codes, to an
 * EmailSubmissionListener.
 */
package com.alravik.android.news.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.util.Patterns
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.FrontOembed
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.staticvalues.FrontLayout
import java.util.LinkedList
import java.util.Queue

/**
 * Rules and row views of the section fronts (phone and tablet lists).
 */
object FrontUtilities {

    /** Sign-up of the newsletter row: the presenter sends the request. */
    interface EmailSubmissionListener {
        /**
         * Called only after the trimmed address matched the email pattern; signupUrl is produced
         * anew for each submission.
         */
        fun submitEmail(email: String, buCode: String, newsletterListCode: String, signupUrl: String)
    }

    /**
     * What a front's local section shows: NONE nothing, PROMO the invitation to pick a local
     * publication, LOCAL the picked publication's stories, ERROR its header with an error (its
     * feed did not load or is empty).
     */
    enum class LocalSectionState {
        NONE,
        PROMO,
        LOCAL,
        ERROR
    }

    /** The card inviting the reader to pick local publications, as a front's row. */
    @JvmStatic
    fun getLocalPromoView(context: Context): LocalPromoView = LocalPromoView(context).apply {
        // Full width and content height, so the card spans the list row.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** The most-popular tab's front. */
    @JvmStatic
    fun isPopularFront(navModule: NavModule?): Boolean = "popular".equals(navModule?.name, ignoreCase = true)

    /**
     * A null module is never local, since null does not equal LOCAL.
     */
    @JvmStatic
    fun isLocalFront(navModule: NavModule?): Boolean = navModule?.navigationType == NavModule.NavType.LOCAL

    /**
     * Read from an integer resource, so the count follows the resource qualifiers of the current
     * configuration; a value of 1 selects the one-column lookup below.
     */
    @JvmStatic
    fun getNumberOfFrontColumns(context: Context): Int = context.resources.getInteger(R.integer.numberOfFrontCols)

    /** The feed's layout as this screen can show it: a one-column front knows only its two heroes. */
    @JvmStatic
    fun getTemplateVariationType(context: Context, layout: String?): FrontLayout.FrontLayoutType =
            if (getNumberOfFrontColumns(context) == 1) {
                FrontLayout.FrontLayoutType.getByNameInRemoteConfigForOneColumn(layout)
            } else {
                FrontLayout.FrontLayoutType.getByNameInRemoteConfig(layout)
            }

    /**
     * The local section's state. Without a picked publication it invites to pick one when there
     * are publications to pick. With one, the loader's local feed decides (no loader: LOCAL).
     */
    @JvmStatic
    fun getLocalSectionState(context: Context, loader: NavModuleContentLoader?): LocalSectionState {
        // With no publication picked, the configured list decides between inviting and showing
        // nothing.
        if (Utils.getCurrentlySelectedLocalProperty(context) == null) {
            val properties = LocalPropertiesConfiguration.getLocalPropsConfig(context).localProperties
            return if (properties.isNullOrEmpty()) LocalSectionState.NONE else LocalSectionState.PROMO
        }
        if (loader == null) {
            // Without a loader the feed's state is unknown, so the section is taken to have
            // stories.
            return LocalSectionState.LOCAL
        }
        val localFeed = loader.getSecondaryFeed(SectionType.LOCAL)
        // A missing feed and a feed with no stories both give ERROR.
        return if (localFeed?.contents.isNullOrEmpty()) LocalSectionState.ERROR else LocalSectionState.LOCAL
    }

    /**
     * Int.MAX_VALUE as the cap means the whole list is taken.
     */
    @JvmStatic
    fun createContentQueue(contents: List<Content>?, context: Context, brandedContentTile: Boolean): Queue<Content> =
            createContentQueue(contents, Int.MAX_VALUE, context, brandedContentTile)

    /**
     * The feed's stories in order, at most length of them. When the front has a branded content
     * tile, branded stories are left to the tile and not repeated in the list.
     */
    @JvmStatic
    fun createContentQueue(contents: List<Content>?, length: Int, context: Context, brandedContentTile: Boolean): Queue<Content> {
        val queue = LinkedList<Content>()
        // Null contents give an empty queue.
        for (content in contents ?: emptyList()) {
            // The cap is checked before skipping, so it counts only kept stories: [A, branded B,
            // C, D] with length 2 and a tile gives [A, C]. A length of 0 or less gives an empty
            // queue.
            if (queue.size >= length) break
            if (brandedContentTile && Utils.isBrandedContent(content)) continue
            queue.add(content)
        }
        return queue
    }

    /** Label of the local section's footer button: more from the picked publication. */
    @JvmStatic
    fun getLocalFooterText(context: Context): String {
        val publication = Utils.getCurrentlySelectedPublicationName(context)
        // A null or empty publication name falls back to the generic label resource.
        return if (publication.isNullOrEmpty()) context.getString(R.string.more_from_label) else "More from $publication"
    }

    @JvmStatic
    fun getHeaderView(parent: ViewGroup): View = inflate(parent, R.layout.front_section_header)

    /**
     * Uses the same layout as getHeaderView.
     */
    @JvmStatic
    fun getBigStoryTitleView(parent: ViewGroup): View = inflate(parent, R.layout.front_section_header)

    @JvmStatic
    fun getSectionHeaderLocalView(parent: ViewGroup): View = inflate(parent, R.layout.front_section_header_local)

    @JvmStatic
    fun getLocalErrorView(parent: ViewGroup): View = inflate(parent, R.layout.front_local_error)

    /**
     * Unlike the other inflaters it uses the given context, not the parent's; attachToRoot is
     * false, so the caller adds the view.
     */
    @JvmStatic
    fun getLocalFooterView(context: Context, parent: ViewGroup): View =
            LayoutInflater.from(context).inflate(R.layout.front_local_footer, parent, false)

    /** Position of the front's branded content tile module, or -1 when the front has none. */
    @JvmStatic
    fun getBrandedContentTilePosition(frontConfig: FrontConfig?): Int =
            frontConfig?.moduleConfigs?.firstOrNull { it.type == FrontElementType.BRANDED_CONTENT }?.position ?: -1

    /** Puts the module configs in front order, by position. */
    @JvmStatic
    fun sortByPosition(configs: MutableList<FrontModuleConfig>) {
        // Sorts in place; Kotlin's sortBy is stable, so modules with equal positions keep their
        // config order.
        configs.sortBy { it.position }
    }

    /** The sections footer closes every front but the local and popular ones. */
    @JvmStatic
    fun isEligibleForFooter(navModule: NavModule?): Boolean = !isLocalFront(navModule) && !isPopularFront(navModule)

    /**
     * Photo galleries get the large gloss card on fronts that show packaged content; on tablets,
     * whose glossy cells also play videos, so do videos.
     */
    @JvmStatic
    fun isPromotedToGloss(frontConfig: FrontConfig?, content: Content?, isTablet: Boolean): Boolean {
        // A null config, or one without packaged content on, promotes nothing.
        if (frontConfig?.isPackagedContentEnabled != true) return false
        return when (content?.contentType) {
            Content.ContentType.PHOTOS -> true
            // Videos are promoted only on tablets; a null content falls to the else branch.
            Content.ContentType.VIDEO, Content.ContentType.VIDEO_PLAYLIST -> isTablet
            else -> false
        }
    }

    /** The row closing a front: the end of its stories. */
    @JvmStatic
    fun getFooterView(context: Context): View = TextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 24 dp in pixels, truncated: a density of 2.0 gives 48 px on each side.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER
        setText(R.string.caught_up_user_ed_end_card_description)
    }

    /** A web (oembed) card of the front. */
    @JvmStatic
    fun getOembedView(context: Context): View = FrontOembed(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The newsletter sign-up card, for the app's first enabled newsletter: the email entered goes
     * to the listener with the newsletter's business unit and list, then the card thanks the
     * reader. Without a newsletter the card stays empty.
     */
    @JvmStatic
    fun getNewsLetterView(context: Context, listener: EmailSubmissionListener): View {
        // Inflated without a parent, so the layout's root params are not applied and are set by
        // hand on the next line.
        val view = LayoutInflater.from(context).inflate(R.layout.module_newsletter, null, false)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A null newsletter list, or one with no enabled entry, hides the card.
        val config = ApplicationConfiguration.getAppConfig(context).newsLetterConfigs?.firstOrNull { it.enabled }
        if (config == null) {
            // The hidden view is still returned, so the caller always gets a row to place.
            view.visibility = View.GONE
            return view
        }
        view.findViewById<TextView>(R.id.newsletter_title).text = config.title
        view.findViewById<TextView>(R.id.newsletter_description).text = config.description
        val email = view.findViewById<EditText>(R.id.newsletter_email)
        val submit = view.findViewById<Button>(R.id.newsletter_submit)
        // As in the newsletter module, the button turns on while the field is not empty.
        email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs after each edit; clearing the field turns the button off again.
                submit.isEnabled = s.isNotEmpty()
            }

            // Both unused callbacks are required by TextWatcher.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        submit.setOnClickListener {
            val address = email.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                // An invalid address shows the hint as the field's error and sends nothing; the
                // field stays editable.
                email.error = context.getString(R.string.newsletter_email_hint)
                return@setOnClickListener
            }
            listener.submitEmail(address, config.businessUnitCode, config.listCode, UrlProducer.produceNewsletterSignupUrl(context))
            // Both controls are turned off so the same card cannot send again.
            email.isEnabled = false
            submit.isEnabled = false
            // The thanks appear right after the call, without waiting for any result from the
            // listener.
            view.findViewById<TextView>(R.id.newsletter_description).setText(R.string.newsletter_thank_you)
        }
        return view
    }

    /**
     * Inflates with the parent's context and layout params but without attaching, leaving that to
     * the list.
     */
    private fun inflate(parent: ViewGroup, layout: Int): View =
            LayoutInflater.from(parent.context).inflate(layout, parent, false)
}
