package com.alravik.android.news.ui.presenters

/**
 * The presenter of the crosswords screen. The screen does its own loading and playing, so it asks
 * nothing of it yet.
 */
class CrosswordsPresenter
