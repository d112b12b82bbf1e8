/*
 * Shows a newsletter sign-up card and drives it through form, loading, thank-you and error states.
 * bind fills the card from a NewsLetterConfig, stores that config in the view model and wires the
 * submit button, email field and "see all" links. A valid email switches the card to loading and
 * asks the view model to subscribe, passing this view as the listener. The request's outcome comes
 * back through onResponse or onError. onResponse shows the thank-you state and records the
 * subscription, while onError restores the form. bind must run before submit, since subscribe and
 * saveStatus read viewModel.config.
 */
package com.alravik.android.news.newsletter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.ui.GlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.utils.GeneralUtilities
import android.net.Uri
import android.content.Intent
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration

class NewsLetterModule @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyle:Int = 0)
    : ConstraintLayout(context, attrs, defStyle),
    ContentRetrievalListener<NewsletterPublicationResponse> {

    /**
     * Created once per view in init; it carries the bound config and the email used to prefill the
     * field.
     */
    val viewModel: NewsLetterViewModel
    /**
     * A single listener shared by both "see all" links, so the visible form link and the thank-you
     * link behave the same.
     */
    private val seeAllNewsletters: View.OnClickListener

    init {
        // Inflates the layout into this view itself, which is why the later findViewById calls on
        // this view find its children.
        View.inflate(context, R.layout.module_newsletter, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewModel = NewsLetterViewModel(context)
        seeAllNewsletters = View.OnClickListener { v ->
            ApplicationConfiguration.getAppConfig(v.context).targetingTemplates["DOMAIN"]?.let {
                val uri = Uri.parse("https://profile.${it.replace("www.", "")}/newsletters/manage/")
                v.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    /**
     * Safe to call only after init, and must be called before the user can submit, because the
     * submit handler relies on the config stored here.
     */
    fun bind(config: NewsLetterConfig) {
        viewModel.config = config
        findViewById<TextView>(R.id.newsletter_title).text = highlightedTitle(config)
        findViewById<TextView>(R.id.newsletter_description).text = config.description
        findViewById<GlideImageView>(R.id.newsletter_image).setImageUrl(config.imageUrl)
        // Prefills only when the view model found an email, either the signed-in user's or the
        // last one entered.
        viewModel.email?.let {
            findViewById<EditText>(R.id.newsletter_email).setText(it)
        }
        // config.color must be a string Color.parseColor accepts, such as "#RRGGBB", or parseColor
        // throws here and again in highlightedTitle.
        DrawableCompat.setTint(DrawableCompat.wrap(findViewById<Button>(R.id.newsletter_submit).background),
            Color.parseColor(config.color))
        findViewById<Button>(R.id.newsletter_submit).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val emailValid = findViewById<EditText>(R.id.newsletter_email)
                // Invalid addresses never reach the network; the field shows an error and the card
                // stays in its form state.
                if (GeneralUtilities.isValidEmail(emailValid.text.toString())) {
                    val email = findViewById<EditText>(R.id.newsletter_email).text.toString()
                    // The card is locked before the request starts, so the email cannot be edited
                    // or resubmitted while it runs.
                    loading()
                    // Passing this view as listener routes the result to onResponse or onError
                    // below.
                    viewModel.subscribe(email, context, this@NewsLetterModule)
                }
                else {
                    findViewById<EditText>(R.id.newsletter_email).error =
                        view.context.getString(R.string.invalid_email)
                }
            }
        })
        findViewById<EditText>(R.id.newsletter_email).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // The button tracks only whether the field is empty; format is checked on click. The
            // watcher runs only after text changes, not when bind finishes.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val email = findViewById<EditText>(R.id.newsletter_email).text.toString()
                findViewById<Button>(R.id.newsletter_submit).isEnabled = email.isNotEmpty()
            }

        })
        findViewById<UnderlineTagTextView>(R.id.newsletter_see_all).setOnClickListener(seeAllNewsletters)
        findViewById<UnderlineTagTextView>(R.id.newsletter_see_all_on_complete).setOnClickListener(seeAllNewsletters)
    }

    /**
     * Hides the submit button and "see all" link, disables input and shows the spinner; error()
     * undoes exactly these changes.
     */
    private fun loading() {
        findViewById<ProgressBar>(R.id.newsletter_loading).visibility = View.VISIBLE
        findViewById<Button>(R.id.newsletter_submit).visibility = View.INVISIBLE
        findViewById<UnderlineTagTextView>(R.id.newsletter_see_all).visibility = View.INVISIBLE
        findViewById<EditText>(R.id.newsletter_email).isEnabled = false
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden form views keep their space and the card does
     * not change height when the thank-you container appears.
     */
    fun complete() {
        findViewById<TextView>(R.id.newsletter_title).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.newsletter_description).visibility = View.INVISIBLE
        findViewById<GlideImageView>(R.id.newsletter_image).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.newsletter_loading).visibility = View.INVISIBLE
        findViewById<EditText>(R.id.newsletter_email).visibility = View.INVISIBLE
        findViewById<Button>(R.id.newsletter_submit).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.newsletter_thankyou_container).visibility = View.VISIBLE
    }

    /**
     * The toast text is a fixed English literal rather than a string resource.
     */
    fun error() {
        findViewById<ProgressBar>(R.id.newsletter_loading).visibility = View.GONE
        findViewById<Button>(R.id.newsletter_submit).visibility = View.VISIBLE
        findViewById<UnderlineTagTextView>(R.id.newsletter_see_all).visibility = View.VISIBLE
        findViewById<EditText>(R.id.newsletter_email).isEnabled = true
        Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show()//TODO localize
    }

    /**
     * Colours only the first occurrence of config.newsletter inside config.title. For the title
     * "Sign Up for the Daily newsletter" and newsletter "Daily", from is 16 and to is 21, so only
     * "Daily" is tinted. The newsletter name must appear in the title.
     */
    private fun highlightedTitle(config: NewsLetterConfig): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        val span = SpannableString(config.title)
        val from = config.title.indexOf(config.newsletter)
        val to = from + config.newsletter.length
        span.setSpan(ForegroundColorSpan(Color.parseColor(config.color)), from,
            to, 0)
        spannable.append(span)
        return spannable
    }

    /**
     * The response body is ignored; any successful response counts as subscribed, and saving the
     * status lets NewsLetterUseCase.insert exclude this newsletter afterward.
     */
    override fun onResponse(data: NewsletterPublicationResponse?) {
        this.complete()
        viewModel.saveStatus(context)
    }

    /**
     * The exception is discarded; the user only sees the restored form and the toast.
     */
    override fun onError(e: Exception?) {
        this.error()
    }
}
