/*
 * Turns one ad slot on a news front into a front module, building its view lazily and reusing it
 * until a refresh. getView calls initAdView once, which builds ad parameters from the section
 * category, creates a DfpAdRetriever and returns that retriever's ad view. An AdRequestListener
 * then tells paramountAdRequestListener whether the loaded ad was a 1x1 Paramount creative, a
 * normal ad or nothing. refresh drops the cached view and retriever so the next getView starts a
 * new request, while stop, pause and resume only forward to the current retriever, if there is
 * one.
 */
package com.alravik.android.news.ui.view.frontmodule.ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.ads.getFrontPageType
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.Utils
import com.google.android.gms.ads.AdSize

/**
 * adCount is passed to every paramountAdRequestListener callback and also selects the ad position,
 * and this constructor leaves isBigStory false.
 */
open class FrontAdModule(val context: Context,
                         val adCount: Int,
                         val cst: String?,
                         val ssts: String?,
                         val sectionUrl: String? = null,
                         private val logString: String? = "front",
                         moduleClickListener: NewsListFragment.NewsListClickListener? = null,
                         var paramountAdRequestListener: AdUtility.ParamountAdRequestListener? = null,
                         var adInteractionListener: AdUtility.AdInteractionListener? = null)
    : Front.FrontModule(moduleClickListener) {

    /** True after a refresh until a new ad retriever has been created */
    private var isStale = false

    /* Adds big-story targeting to the ad request. */
    private var isBigStory = false

    class Constants {
        companion object {
            /**
             * getAdPosition compares adCount against this value to choose the high-impact position
             * instead of the top or bottom one.
             */
            const val PARAMOUNT_AD_COUNT = 949470677
        }
    }

    /**
     * Cached ad view, null before the first getView and again after refresh.
     */
    private var view: View? = null

    private var adRequestListener: AdUtility.AdRequestListener? = null
    /**
     * Nulled by refresh, after which onAdRetrieved ignores late callbacks.
     */
    private var adRetriever: DfpAdRetriever? = null

    constructor(context: Context,
                adCount: Int,
                cst: String?,
                ssts: String?,
                sectionUrl: String? = null,
                logString: String? = "front",
                moduleClickListener: NewsListFragment.NewsListClickListener? = null,
                paramountAdRequestListener: AdUtility.ParamountAdRequestListener? = null,
                isBigStory: Boolean,
                adInteractionListener: AdUtility.AdInteractionListener? = null) : this(context, adCount, cst, ssts, sectionUrl, logString, moduleClickListener, paramountAdRequestListener, adInteractionListener) {
        // Assigned after the primary constructor has run, so the flag is already set before
        // getView can build the request.
        this.isBigStory = isBigStory
    }

    override fun update(context: Context) {
    }

    override fun getView(container: ViewGroup): View {
        // A cached view must be detached from its old parent first, because adding a view that
        // still has a parent to another container throws IllegalStateException.
        if (view != null) {
            //We need to remove any parent if we are going to be returning it
            val parent = view!!.parent

            (parent as? ViewGroup)?.removeView(view)

            return view!!
        }

        view = initAdView()
        return view!!
    }

    override fun getType(): Front.FrontModule.Type {
        return Front.FrontModule.Type.AD
    }

    /**
     * Cancelling and nulling the retriever here makes the next getView go through initAdView again
     * with a new request.
     */
    fun refresh() {
        val parent = view?.parent

        (parent as? ViewGroup)?.removeView(view)
        view = null

        adRetriever?.cancelAdRequest()
        adRetriever = null
        isStale = true
    }

    fun stop() {
        adRetriever?.cancelAdRequest()
    }

    fun pause() {
        adRetriever?.pause()
    }

    fun resume() {
        adRetriever?.resume()
    }

    private fun initAdView(): View {
        // Without an Activity no request is made and a blank View is returned, leaving adRetriever
        // null so stop, pause and resume do nothing.
        if (context is Activity) {
            val currentCategory = Utils.getCategory(ssts)
            val pageType = currentCategory.getFrontPageType()

            val carbuilder = AdParams.MutableBuilder(context)
                    .setPageType(pageType)
                    .setContentUrl(sectionUrl)
                    .setAdCount(adCount)
                    .setCst(cst)
                    .setSsts(currentCategory)

            // Big-story modules add the big-story feature and the disasters category value to the
            // targeting.
            if (isBigStory) {
                carbuilder.setFeatures("big-story");
                carbuilder.setCategoryValue("disasters");
            }
            val carparams = carbuilder.build()

            adRequestListener = object : AdUtility.AdRequestListener {
                override fun onAdRetrieved(adPosition: String) {
                    if (adRetriever != null) {
                        val ad = adRetriever?.adView
                        if (ad != null) {
                            // A 1x1 creative is treated as a Paramount ad and resized to fill the
                            // front's layout.
                            if (ad.adSize.width == 1 && ad.adSize.height == 1) { // Paramount Ad

                                paramountAdRequestListener?.onParamountAdRetrieved(adCount)

                                // If a Paramount Ad is retrieved, resize the ad to fit the front's layout.
                                val displayMetrics = context.resources.displayMetrics

                                val numColumns: Int = context.resources.getInteger(R.integer.numberOfFrontCols)

                                // For example, one column at 1080 px wide gives 1080*13/11 = 1276
                                // px, two columns on a 1920 px tall screen give 1920*9/21 = 822
                                // minus 1 = 821 px, and any other count uses width*9/21 minus 1.
                                val height: Int = when (numColumns) {
                                    1 -> (displayMetrics.widthPixels * 13.0f / 11).toInt()
                                    2 -> (displayMetrics.heightPixels * 9.0f / 21).toInt() - 1
                                    else -> (displayMetrics.widthPixels * 9.0f / 21).toInt() - 1
                                }

                                // Both sides are converted to dp and shrunk by one more before
                                // becoming the only allowed ad size.
                                val heightInDP = FrontUtils.pxToDp(context, height) - 1
                                val widthInDP = FrontUtils.pxToDp(context, displayMetrics.widthPixels) - 1

                                ad?.setAdSizes(AdSize(widthInDP, heightInDP))
                            } else {

                                paramountAdRequestListener?.onNonParamountAdRetrieved(adCount)

                            }
                        } else {
                            // A retrieval callback with no ad view is reported the same way as a
                            // failed request.
                            paramountAdRequestListener?.onAdNotRetrieved(adCount)

                        }
                    }
                }

                override fun onAdNotRetrieved(adPosition: String) {
                    paramountAdRequestListener?.onAdNotRetrieved(adCount)
                }
            }

            // The default handler is created only when the caller supplied none, and it is stored
            // in the field so later rebuilds reuse it; collapsing hides the whole module view
            // along with its Paramount header.
            if (adInteractionListener == null) {
                adInteractionListener = object : AdUtility.AdInteractionListener() {
                    override fun collapseAd(adCount: Int) {
                        view?.visibility = View.GONE
                        view?.findViewById<ViewGroup>(R.id.paramount_header_layout)?.visibility = View.GONE
                    }
                }
            }

            adRetriever = DfpAdRetriever(
                context,
                ApplicationConfiguration.getAdConfig(context.applicationContext),
                getAdPosition(adCount),
                cst,
                carparams,
                adRequestListener,
                adInteractionListener,
                logString, ApplicationConfiguration.getAppConfig(context).criteoConfig)

            // Clears the flag that refresh set, marking this retriever as current.
            isStale = false
            return adRetriever!!.ad as View
        } else {
            return View(context)
        }
    }

    fun setAdRequestListener(presenter: SectionNewsListPresenter) {
        paramountAdRequestListener = presenter
    }

    /**
     * PARAMOUNT_AD_COUNT maps to high_impact_bottom, 0 maps to section_front_top, and any other
     * count, including negatives, maps to section_front_bottom.
     */
    open protected fun getAdPosition(adCount: Int): String {
        return if (adCount == FrontAdModule.Constants.PARAMOUNT_AD_COUNT) {
            "high_impact_bottom"
        } else if (adCount == 0) {
            "section_front_top"
        } else {
            "section_front_bottom"
        }
    }
}
