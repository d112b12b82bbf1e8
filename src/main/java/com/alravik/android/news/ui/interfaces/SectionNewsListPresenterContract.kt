package com.alravik.android.news.ui.interfaces

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.ads.AdUtility
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.utils.FrontUtilities

/**
 * What a section front's presenter answers for its view: pull to refresh, the local front's
 * landing page and ribbon, newsletter sign-up, and the paramount ad outcomes.
 */
interface SectionNewsListPresenterContract :
    SwipeRefreshLayout.OnRefreshListener,
    LocalPromoView.LocalPromoViewClickListener,
    Front.LocalHeaderClickListener,
    FrontUtilities.EmailSubmissionListener,
    AdUtility.ParamountAdRequestListener
