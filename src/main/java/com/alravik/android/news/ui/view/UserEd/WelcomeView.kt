/*
 * Builds the welcome screen of onboarding by inflating a layout, finding its views, picking the
 * logo and filling the welcome text. When the config turns on both the asset paywall and Firefly,
 * and the user is logged out, it swaps in its own welcome text and adds clickable create-account,
 * sign-in and restore-purchase prompts. Else the welcome text stays the string resource. In both
 * cases the first eight characters of the chosen text are set bold.
 */
package com.alravik.android.news.ui.view.UserEd

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.TypefaceSpan
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * The two-argument and one-argument constructors both pass through to this one, so every way of
 * building the view runs the init block and inflates the layout.
 */
class WelcomeView(context : Context, attrs: AttributeSet?, defStyle : Int) : FrameLayout(context,attrs, defStyle){

    /**
     * These four views are bound in init() right after inflation, so no other code may read them
     * before that call.
     */
    private lateinit var logo : ImageView
    private lateinit var description : TextView
    private lateinit var signinText : TextView
    private lateinit var createAccountText : UnderlineTagTextView

    init{
        init()
    }

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    private fun init(){
        inflate(context, R.layout.onboard_welcome_view, this)
        logo = findViewById(R.id.logo)
        description = findViewById(R.id.welcome_text)
        createAccountText = findViewById(R.id.create_account_text)
        signinText = findViewById(R.id.signin_text)
        // The boolean resource picks the compact logo, and the layout's own image stays in place
        // otherwise.
        if(resources.getBoolean(R.bool.isUsat)){
            logo.setImageResource(R.drawable.ic_logo_compact)
        }
        // This is a var because the paywall branch below replaces it, and the bold span is applied
        // later to whichever text is kept.
        var text = SpannableStringBuilder(resources.getString(R.string.on_boarding_welcome_description))
        val appConfig = ApplicationConfiguration.getAppConfig(context)
        val fireFlyConfig = appConfig.fireFlyConfig
        // Logged-out users on a paywalled Firefly build get the account / sign-in prompts
        if(Utils.isAssetPaywallEnabled(fireFlyConfig) && Utils.isFireflyEnabled(fireFlyConfig) && !SubscriptionManager.isLoggedIn(
                context)){
            text = SpannableStringBuilder("Welcome!\nPlease take a moment to customize the app to your preferences.")
            val createText = SpannableStringBuilder("Create an account to stay connected and access special features.")
            val signinLink = SpannableStringBuilder("Already a subscriber?\nSign in or Restore Purchase.")
            // "Create an account" runs from 0 to 17, so this range matches the bold span set on
            // createText below.
            createAccountText.setTextRange(0, 17)
            createAccountText.setUnderLineColor(ContextCompat.getColor(context, R.color.usat_blue))
            // Tapping "Sign in" hands control to SubscriptionManager's login flow.
            val signInClick: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    SubscriptionManager.launchLogin(context)
                }
            }
            // Tapping "Restore Purchase" fires an ACTION_VIEW intent for the Play Store
            // subscriptions page.
            val restorePurchaseClick: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse("https://play.google.com/store/account/subscriptions")
                    context.startActivity(i)
                }
            }
            // "Already a subscriber?" takes 21 characters and the newline sits at 21, so "Sign in"
            // covers 22 to 29. After " or ", "Restore Purchase." covers 33 to 50, which is the end
            // of the text.
            signinLink.setSpan(signInClick,22,29,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            signinLink.setSpan(restorePurchaseClick,33,50,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            signinText.text = signinLink
            // ClickableSpans only receive taps when the TextView has LinkMovementMethod set.
            signinText.movementMethod = LinkMovementMethod.getInstance()
            createText.setSpan(TypefaceSpan(context, R.font.unify_sans_bold), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            createAccountText.text = createText
            // The whole create-account view is clickable, not just the bold range.
            createAccountText.setOnClickListener {
                SubscriptionManager.launchCreateAccount(context)
            }

        }
        // This bolds characters 0 to 8, which is exactly "Welcome!" in the replacement text. If
        // the resource string is shorter than eight characters, setSpan throws.
        text.setSpan(TypefaceSpan(context, R.font.unify_sans_bold), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        description.text = text
    }
}
