/*
 * Drives the article screens under Robolectric. One helper taps top-stories cards until one
 * launches ActivityArticle with an id found in content/stories.json. Another waits until the
 * pager's current ArticleView shows a headline equal to one of those stories, and returns both.
 * The tests then compare on-screen text with that story's JSON for the byline, body paragraphs,
 * swiping, sharing, saving and the metered blocker, and open the standalone, promo and web screens
 * from their factory intents. Each later screen is built from FromStart.nextStarted(), so the
 * tests follow the order in which the app starts activities.
 */
package com.alravik.android.news.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.views
import com.alravik.android.news.R
import com.alravik.android.news.adapter.ArticlesPagerAdapter
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.natives.ArticleView
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.subscriptions.ActivityGup
import com.alravik.android.subscriptions.SubscriptionManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The article page as a reader reaches it: a card tap on the top-stories front opens the story
 * among the front's stories; standalone, promo and web pages open from their intents.
 */
@RunWith(RobolectricTestRunner::class)
class ArticlePageTest {

    /**
     * The Robolectric application, used for preferences, the shadow package manager and the app
     * configuration.
     */
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    /**
     * Only TextViews that are shown are kept, so assertions match what a reader sees; trimming
     * lets a headline or paragraph equal the JSON text despite surrounding whitespace.
     */
    private fun texts(view: View) = views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString().trim() }.toList()

    /** The stand-in's stories by id. */
    private val stories: Map<String, JSONObject> by lazy {
        // Read once from the test classpath, and the !! makes a missing resource fail at once;
        // associateBy keeps the last story when two share an id.
        val list = JSONArray(javaClass.classLoader!!.getResource("content/stories.json")!!.readText())
        (0 until list.length()).map { list.getJSONObject(it) }.associateBy { it.getString("id") }
    }

    /**
     * The activity class comes from the intent's component, and setup() takes it through create,
     * start and resume; the unchecked cast means a wrong T only fails where the caller uses the
     * result.
     */
    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Taps the story cards of the top-stories front in turn until one opens a story page. */
    private fun tapStoryCard(): ActivityArticle {
        // The main screen's R.id.list RecyclerView holds the front's cards.
        val front = FromStart.mainScreen().get().findViewById<RecyclerView>(R.id.list)
        var cards = emptyList<View>()
        // The condition rescans the list on each pass and keeps the last snapshot, so the loop
        // below sees every FrontArticle bound by the time one exists.
        FromStart.idleUntil { cards = views(front).filter { it is FrontArticle }.toList(); cards.isNotEmpty() }
        for (card in cards) {
            card.performClick()
            val intent = FromStart.nextStarted()
            // A card may start another screen, or a story that is not in the JSON; only an
            // ActivityArticle whose ARTICLE_ID is a known story is accepted, and otherwise the
            // next card is tried.
            if (intent.component?.className == ActivityArticle::class.java.name && intent.getStringExtra(StringTags.ARTICLE_ID) in stories) {
                return open(intent)
            }
        }
        // Reached only when no card's click produced such an intent.
        throw AssertionError("no story card on the front")
    }

    /** The story page shown, once its headline is on screen. */
    private fun shownStory(activity: Activity): Pair<ArticleView, JSONObject> {
        // The first ViewPager found in the window is taken as the article pager.
        val pager = views(activity.window.decorView).first { it is ViewPager } as ViewPager
        var page: ArticleView? = null
        var story: JSONObject? = null
        FromStart.idleUntil {
            // The safe cast and the null page keep the wait going, rather than throwing, while the
            // adapter or its current page is not there yet.
            page = (pager.adapter as? ArticlesPagerAdapter)?.currentArticleView
            // Each shown text is compared with every headline exactly; the first text that equals
            // one picks the story.
            story = page?.let { view -> texts(view).firstNotNullOfOrNull { text -> stories.values.firstOrNull { it.getString("headline") == text } } }
            story != null
        }
        // Both values are non-null only if the wait succeeded; otherwise the !! throws.
        return page!! to story!!
    }

    @Test
    fun cardTapOpensTheStoryWithHeadlineBylineAndBody() {
        val article = tapStoryCard()
        val (page, story) = shownStory(article)
        // The page on screen must be the story the card asked for, not a neighbour in the pager.
        assertEquals(article.intent.getStringExtra(StringTags.ARTICLE_ID), story.getString("id"))
        val shown = texts(page)
        // The first contributor's byline is the one expected on the page.
        val byline = story.getJSONArray("contributors").getJSONObject(0).getJSONObject("contributor").getString("byline")
        // startsWith lets the byline's TextView carry further text after the name.
        assertTrue(shown.toString(), shown.any { it.startsWith(byline) })
        // The lazy .*? stops at the first </p>, so each paragraph is checked on its own. Without
        // DOT_ALL, a paragraph containing a newline is not matched and is not checked.
        Regex("<p>(.*?)</p>").findAll(story.getString("body")).forEach { paragraph ->
            assertTrue(paragraph.groupValues[1], shown.contains(paragraph.groupValues[1]))
        }
    }

    @Test
    fun swipeShowsTheNextStory() {
        val article = tapStoryCard()
        val (first, story) = shownStory(article)
        val pager = views(article.window.decorView).first { it is ViewPager } as ViewPager
        val adapter = pager.adapter as ArticlesPagerAdapter
        // swipes left past ad and media pages to the next story page
        repeat(4) {
            // Once the current ArticleView is no longer the first, every remaining pass returns at
            // once; return@repeat only ends the current pass.
            if (adapter.currentArticleView != null && adapter.currentArticleView !== first) return@repeat
            val target = pager.currentItem + 1
            // A page must exist at target and the pager must be laid out, since a drag scaled by a
            // zero width would move nothing.
            FromStart.idleUntil { adapter.count > target && pager.width > 0 }
            pager.beginFakeDrag()
            // This drags left by 70% of the width; on a 1080-pixel pager that is -756 pixels, and
            // endFakeDrag then lets the pager settle on a page.
            pager.fakeDragBy(-pager.width * 0.7f)
            pager.endFakeDrag()
            // computeScroll is called on each pass to advance the pager's settling scroll until
            // the adapter reports target as its position.
            FromStart.idleUntil { pager.computeScroll(); adapter.currentPosition == target }
            assertEquals(target, pager.currentItem)
        }
        val (next, nextStory) = shownStory(article)
        // The pages are compared by identity and the stories by id, so a rebuilt view of the same
        // story fails the id check.
        assertTrue(next !== first)
        assertNotEquals(story.getString("id"), nextStory.getString("id"))
    }

    @Test
    fun shareAndSaveTheShownStory() {
        val article = tapStoryCard()
        val (_, story) = shownStory(article)
        val id = story.getString("id")
        // A mail activity that resolves plain-text ACTION_SEND, giving the share dialog a target
        // to list.
        val mail = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.mail"; name = "com.example.mail.Compose"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.mail" }
            }
        }
        // Registered with the shadow package manager, so queries for this intent return the mail
        // activity.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), mail)

        // clickMenuItem returns true only if the activity handled the Share item.
        assertTrue(shadowOf(article).clickMenuItem(R.id.buttonShare))
        val shareIntent = FromStart.nextStarted()
        assertEquals(ActivityShare::class.java.name, shareIntent.component!!.className)
        assertEquals(id, shareIntent.getStringExtra(StringTags.ASSET_ID))
        // The share screen gets the story's url as its short url.
        assertEquals(story.getString("url"), shareIntent.getStringExtra("SHARE_SHORT_URL"))
        open<ActivityShare>(shareIntent)
        // mailed, its subject is the publication and the headline
        val targets = ShadowDialog.getShownDialogs().firstNotNullOf {
            (it as? AlertDialog)?.let { dialog -> shadowOf(dialog).view }?.findViewById<ListView>(R.id.share_item_list_view)
        }
        // Position 0 is taken to be the mail activity registered above; the click starts the
        // intent whose subject is read next.
        targets.performItemClick(null, 0, 0)
        // The publication name comes from the same app configuration the share screen reads.
        val publication = ApplicationConfiguration.getAppConfig(app).publicationName
        // The expected subject is "<publication>: <shortHeadline>".
        assertEquals("$publication: ${story.getString("shortHeadline")}", FromStart.nextStarted().getStringExtra(Intent.EXTRA_SUBJECT))

        // Save toggles the favourite state: the first click stores the story, and the second
        // removes it.
        assertTrue(shadowOf(article).clickMenuItem(R.id.buttonSave))
        assertTrue(SavedContent.isFavorite(id))
        assertTrue(shadowOf(article).clickMenuItem(R.id.buttonSave))
        assertTrue(!SavedContent.isFavorite(id))
    }

    /** A metered story opened with the reader's free views used up: its page, once shown. */
    private fun meteredOutStory(): ArticleView {
        // No purchases are set before the main screen starts, so the reader has no subscription
        // access.
        BillingClient.setPurchasesForTest(emptyList())
        FromStart.mainScreen()
        // The free allowance is read for the same logged-in state the app reports.
        val loggedIn = SubscriptionManager.isLoggedIn(app)
        // the reader has one free view left this month
        repeat(PreferencesManager.getRemainingMeteredContentViews(app, loggedIn) - 1) {
            // This leaves exactly one free view. With 10 remaining, 9 increments run, and opening
            // the next story spends the last one.
            PreferencesManager.incrementUsedMeteredContentViews(app)
        }
        // This story uses up the last free view, so it must still be readable.
        val lastFree = open<ActivityStandaloneNews>(ActivityStandaloneNews.getBreakingNewsIntent(app, "1000018", "breaking news"))
        val (readable, _) = shownStory(lastFree)
        // GONE means the blocker takes no space on the readable page.
        assertEquals(View.GONE, readable.findViewById<View>(R.id.paywall_blocker_modal).visibility)
        // Opening that story spent the last view, so the count is now 0.
        assertEquals(0, PreferencesManager.getRemainingMeteredContentViews(app, loggedIn))

        // With no views left, this story is the one shown behind the blocker.
        val metered = open<ActivityStandaloneNews>(ActivityStandaloneNews.getBreakingNewsIntent(app, "1000019", "breaking news"))
        val (blocked, story) = shownStory(metered)
        assertEquals("1000019", story.getString("id"))
        return blocked
    }

    @Test
    fun meteredOutReaderMeetsTheBlocker() {
        val blocker = meteredOutStory().findViewById<View>(R.id.paywall_blocker_modal)
        assertTrue(blocker.isShown)
        // on screen as the story opens, not below the window
        val onScreen = Rect()
        // getGlobalVisibleRect returns false when no part of the view is visible in the window.
        assertTrue(blocker.getGlobalVisibleRect(onScreen))
        // A visible height equal to the view's height means no part of the blocker is cut off by
        // the window.
        assertEquals(blocker.height, onScreen.height())
    }

    @Test
    fun signingInWithAccessFromTheBlockerDropsIt() {
        val page = meteredOutStory()
        // The sign-in button sits inside the blocker itself.
        page.findViewById<View>(R.id.paywall_blocker_modal).findViewById<View>(R.id.paywall_sign_in).performClick()
        // The sign-in screen is built from the intent the button started.
        val gup = Robolectric.buildActivity(ActivityGup::class.java, FromStart.nextStarted()).setup().get()
        // The credentials go through the login WebView of the sign-in screen.
        FromStart.signIn(gup.findViewById(R.id.login_webview), "subscriber@example.com", "subscriber-pass")

        // Access must be granted before the page is expected to change.
        assertTrue(FromStart.idleUntil { SubscriptionManager.hasAccess(app) })
        // the page is built again without its blocker
        val pages = views((page.context as Activity).window.decorView).first { it is ViewPager } as ViewPager
        assertTrue(FromStart.idleUntil {
            // The shown ArticleView must be a different instance from the blocked one, and have
            // its blocker GONE.
            val shown = views(pages).firstOrNull { it is ArticleView && it.isShown }
            shown != null && shown !== page && shown.findViewById<View>(R.id.paywall_blocker_modal).visibility == View.GONE
        })
    }

    @Test
    fun aStoryWithoutABylineShowsItsHeadlineAndTimestamp() {
        FromStart.mainScreen()
        val (page, story) = shownStory(open<ActivityStandaloneNews>(ActivityStandaloneNews.getBreakingNewsIntent(app, "1000107", "breaking news")))
        // This story has neither contributors nor author, so the page has no name to put before
        // the timestamp.
        assertTrue(!story.has("contributors") && !story.has("author"))
        val byline = page.findViewById<TextView>(R.id.articleBylineTimestamp).text.toString()
        // The text must be non-empty, with no leading or trailing whitespace such as a separator
        // left with nothing beside it, and no literal "null" from an absent name.
        assertTrue(byline, byline.isNotEmpty() && byline == byline.trim() && !byline.contains("null"))
    }

    @Test
    fun anInlinePhotoInTheBodyLoads() {
        FromStart.mainScreen()
        val (page, _) = shownStory(open<ActivityStandaloneNews>(ActivityStandaloneNews.getBreakingNewsIntent(app, "1000021", "breaking news")))
        var photo: ImageView? = null
        assertTrue(FromStart.idleUntil {
            // Only a shown landscape image with a drawable set counts as loaded.
            photo = views(page).firstOrNull { it.id == R.id.img_nativearticle_landscape_image && it.isShown } as? ImageView
            photo?.drawable != null
        })
        // A positive height means the image was laid out, not only given a drawable.
        assertTrue(photo!!.height > 0)
    }

    @Test
    fun developingNewsPromoAndWebPagesOpenFromTheirIntents() {
        // The developing-news intent carries its headline and text directly, so no story lookup is
        // involved.
        val developing = open<ActivityStandaloneNews>(
                ActivityStandaloneNews.getDevelopingBreakingNewsIntent(app, "Storm closes the interstate", "Crews are on the way."))
        FromStart.idleUntil { texts(developing.window.decorView).contains("Storm closes the interstate") }
        assertTrue(texts(developing.window.decorView).contains("Crews are on the way."))

        // A page served by the rule's server, loaded by both the promo screen and the web screen.
        val url = started.server.baseUrl() + "/files/legal/terms.html"
        val promo = open<ActivityPromo>(ActivityPromo.getOembedIntent(app, url, "home"))
        // lastLoadedUrl on the shadow WebView records the last URL the screen asked it to load.
        assertEquals(url, shadowOf(views(promo.window.decorView).first { it is WebView } as WebView).lastLoadedUrl)

        val web = open<WebViewActivity>(WebViewActivity.getWebIntent(app, "Terms", url))
        assertEquals(url, shadowOf(views(web.window.decorView).first { it is WebView } as WebView).lastLoadedUrl)
    }
}
