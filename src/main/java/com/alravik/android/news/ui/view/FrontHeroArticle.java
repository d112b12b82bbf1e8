/*
 * Binds a front view model through the inherited gloss-card setData, then fills and shows the
 * chatter line with the long description, but only when hero spikes are enabled. Call
 * setHeroSpikesEnabled before setData, because setData reads the flag twice: once to pass its
 * inverse to the base bind, and once to decide on the chatter.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;

/**
 * The lead card of a phone front: a gloss card whose summary line (the hero spikes) shows only
 * when the front packages related content with its lead.
 */
public class FrontHeroArticle extends FrontGlossArticle {

    private boolean heroSpikesEnabled;

    public FrontHeroArticle(Context context) {
        super(context);
    }

    public FrontHeroArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeroSpikesEnabled(boolean heroSpikesEnabled) {
        this.heroSpikesEnabled = heroSpikesEnabled;
    }

    public void setData(FrontContentViewModel data, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                        SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener, boolean viewed) {
        // The base bind runs first and gets the inverse of the flag as its last argument; the
        // chatter is then handled on top of it.
        setData(data, iconStatusUpdateRegistrationListener, viewed, !heroSpikesEnabled);
        TextView chatter = findViewById(R.id.chatter);
        // All three must hold: the layout has a chatter view, spikes are enabled and there is a
        // long description. Otherwise the chatter stays as the base bind left it.
        if (chatter != null && heroSpikesEnabled && data.getLongDescription() != null) {
            chatter.setText(data.getLongDescription());
            chatter.setVisibility(VISIBLE);
        }
    }
}
