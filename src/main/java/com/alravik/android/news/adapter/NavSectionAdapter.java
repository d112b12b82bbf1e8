/*
 * Renders one navigation section, given as a NavModule, as a header row, one row per shown child
 * and a view-more or view-less toggle row. SectionsPresenter works out, from the module and the
 * isExpanded flag, which type sits at each position, how many rows there are and which child a
 * position maps to. Header and entry taps resolve a child and pass it to the
 * SubsectionClickListener. The toggle asks that listener for the new expansion state and stores
 * it.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.presenters.SectionsPresenter;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.Locale;

/**
 * This class is responsible for the individual sections that are displayed on the navigation screen. It controls what happens when the user
 * clicks on one of these individual sections, and creates the views for each one. The navModule object that's given to it in its constructor
 * is the NavModule corresponding to this section, and it has all the data that's necessary as well as its child-sections.
 * <p>
 * The toggle between the expanded and collapsed list of sub-sections is handled here as well.
 */

public class NavSectionAdapter extends RecyclerView.Adapter {

    private NavModule navModule;
    /**
     * Starts collapsed. setIsExpanded only stores the value and does not notify, so rows pick up a
     * new value when they are next counted or bound.
     */
    private boolean isExpanded = false;
    private SubsectionClickListener subsectionClickListener;

    public NavSectionAdapter(NavModule navModule, SubsectionClickListener subsectionClickListener) {
        this.navModule = navModule;
        this.subsectionClickListener = subsectionClickListener;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v;

        // 2: header, 1: entry, 0: view more/less toggle
        switch (viewType) {
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_section_header, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_section_entry, parent, false);
                break;
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_section_expand, parent, false);
                break;
            default:
                // Unknown view types get an empty placeholder view, so creating a holder does not
                // fail.
                v = new View(parent.getContext());
        }

        // Each cell is at least one column wide; for example a parent measured at 1080 pixels with
        // 3 columns gives 360.
        v.setMinimumWidth(parent.getMeasuredWidth() / SectionsPresenter.getNumColumns());

        // A bare anonymous holder, so binding looks up its child views from itemView each time.
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // The header's highlight color comes from the SectionEnum matched to the module's name.
        SectionEnum se = SectionEnum.toUpperCaseValueOf(navModule.getName(), context);
        int highlightColor = ContextCompat.getColor(context, se.getNavHighlightColor());
        int textColor = ContextCompat.getColor(context, R.color.standard_prominent_text_color);


        switch (getItemViewType(position)) {
            case 2:
                TextView header = holder.itemView.findViewById(R.id.nav_section_textview);
                View highlight = holder.itemView.findViewById(R.id.nav_section_highlight);
                highlight.setBackgroundColor(highlightColor);
                header.setText(navModule.getDisplayName().toUpperCase(Locale.US));
                // The header also maps its position to a child through SectionsPresenter, so
                // tapping it opens whichever child that mapping returns.
                holder.itemView.setOnClickListener(new SectionRememberingOnClickListener(position));
                break;
            case 1:
                // This cast works only while the entry layout's root is a TextView.
                TextView subsection = (TextView) holder.itemView;
                NavModule subsectionNavModule = navModule.getChildren().get(SectionsPresenter.getNavModulePosition(position, navModule, isExpanded));
                subsection.setText(subsectionNavModule.getDisplayName());
                subsection.setTextColor(textColor);
                subsection.setOnClickListener(new SectionRememberingOnClickListener(position));
                break;
            case 0:
                TextView expand = (TextView) holder.itemView;
                expand.setText(getFooterText(context));
                expand.setOnClickListener(v -> {
                    // The event logged depends on the state before the toggle, so tapping while
                    // collapsed logs a view-more event.
                    if (isExpanded) {
                        AnalyticsUtility.trackViewLess(navModule.getDisplayName(), holder.itemView.getContext());
                    } else {
                        AnalyticsUtility.trackViewMore(navModule.getDisplayName(), holder.itemView.getContext());
                    }
                    // The listener decides the new state and returns it; this adapter only keeps
                    // the returned flag.
                    setIsExpanded(subsectionClickListener.onViewToggleClicked());
                });
        }
    }

    private String getFooterText(Context context) {

        if (isExpanded) {
            return context.getString(R.string.view_less);
        } else {
            return context.getString(R.string.view_more);
        }
    }

    private class SectionRememberingOnClickListener implements View.OnClickListener {

        /**
         * Only the position is kept. The expansion state is read at click time, so the child index
         * follows the current isExpanded and not the one at binding.
         */
        private int position;

        SectionRememberingOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int navModulePosition = SectionsPresenter.getNavModulePosition(position, navModule, isExpanded);
            NavModule section = navModule.getChildren().get(navModulePosition);
            AnalyticsUtility.trackNavSectionTap(navModule.getDisplayName(), section.getDisplayName(), v.getContext());
            subsectionClickListener.onSectionClicked(section);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return SectionsPresenter.getNavSectionAdapterViewType(position, navModule, isExpanded);
    }

    @Override
    public int getItemCount() {
        return SectionsPresenter.getNavSectionAdapterItemCount(navModule, isExpanded);
    }

    public interface SubsectionClickListener {
        void onSectionClicked(NavModule subsectionNavModule);

        /**
         * Returns the expansion state the adapter should switch to.
         */
        boolean onViewToggleClicked();
    }

}
