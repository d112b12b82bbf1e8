/*
 * Shows a horizontal strip of subsection tabs for a folder section and keeps one tab marked as
 * selected with a bold label and a growing highlight bar. setData installs a new adapter when the
 * section changes and otherwise moves the selection to the given subsection. A tap on a tab whose
 * type is in NAV_TYPES_TO_ANIMATE updates selectedPosition itself and rebinds the old and new
 * tabs; the item animator then scrolls the new tab into place once its change animation ends. Taps
 * on other types are only tracked and passed to the click listener. The selectedPosition and
 * wasSubsectionChangedByRibbon fields are shared by the ribbon, its adapter and the item animator.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.NavModule.NavType;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.fragment.SectionPagerFragment;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.TypefaceSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubsectionTabRibbon extends FrameLayout {
    /**
     * Milliseconds per inch of scroll: calculateSpeedPerPixel divides it by densityDpi, so at 480
     * dpi each pixel takes 60 / 480 = 0.125 ms.
     */
    private static final float SMOOTH_SCROLL_SPEED = 60f;
    /**
     * Only a tap on a tab of one of these types moves the selection inside the ribbon; taps on
     * other types still reach analytics and the click listener.
     */
    private static final NavType[] NAV_TYPES_TO_ANIMATE = {
            NavType.HEADLINES,
            NavType.AR,
            NavType.VIDEOINDEX,
            NavType.PHOTOGALLERYINDEX,
            NavType.TAGGALLERYINDEX,
            NavType.VRVIDEOINDEX
    };

    private RecyclerView recyclerView;
    /**
     * Index into the adapter's filtered module list, not into the section's raw children;
     * onBindViewHolder compares positions against it.
     */
    private int selectedPosition;
    private ClickListener clickListener;
    /**
     * Set when a ribbon tap changed the selection, so the following setData call
     * skips its own scroll to the selected tab
     */
    private boolean wasSubsectionChangedByRibbon;
    /**
     * Name of the section whose adapter is installed, compared case-insensitively; it starts
     * empty, so the first folder section with a non-empty name installs an adapter.
     */
    private String sectionName;
    /**
     * In dp; LeftSnappedSmoothScroller converts it to pixels, so at a density of 3 it becomes 15
     * px.
     */
    private static final int LEFT_ALIGN_PADDING = 5;

    // WidgetFactory constructor
    public SubsectionTabRibbon(Context context) {
        super(context);
        init();
    }

    // LayoutInflator constructor
    public SubsectionTabRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // In case it's called with style
    public SubsectionTabRibbon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LayoutInflater.from(getContext()).inflate(R.layout.section_tab_ribbon, this, true);

        recyclerView = findViewById(R.id.subsection_tab_ribbon_recycler_view);
        // The snapping manager replaces the default smooth scroller, so every
        // smoothScrollToPosition call stops the target tab at the left edge.
        recyclerView.setLayoutManager(new SnappingLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The animator needs the ribbon to read selectedPosition and to scroll the RecyclerView
        // once a change animation finishes.
        recyclerView.setItemAnimator(new AutoScrollItemAnimator(this));
        sectionName = "";
        wasSubsectionChangedByRibbon = false;
    }

    public void setData(NavModule section, NavModule selectedSubsection) {
        if (!getResources().getBoolean(R.bool.isUsat)) {
            if (section != null) {
                SectionEnum sectionName = SectionEnum.toUpperCaseValueOf(section.getName(), getContext().getApplicationContext());
            }
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.front_toolbar_color));
        }
        // Tabs are shown only for a FOLDER section with at least one child; anything else hides
        // the whole ribbon.
        if (section != null && section.getNavigationType() == NavType.FOLDER && section.getChildren() != null && section.getChildren().size() > 0) {
            // A different section name installs a fresh adapter; the same name, even with
            // different case, keeps the adapter and only moves the selection.
            if (!sectionName.equalsIgnoreCase(section.getName())) {
                com.alravik.android.news.ui.view.SubsectionTabRibbon.SubsectionAdapter adapter = new com.alravik.android.news.ui.view.SubsectionTabRibbon.SubsectionAdapter(this, section);
                recyclerView.setAdapter(adapter);
                sectionName = section.getName();
                // A subsection that is not in the filtered list resolves to position 0, so the
                // first tab is selected.
                selectedPosition = adapter.getNavModulePosition(selectedSubsection);
                // A new section jumps straight to the selected tab without animating.
                recyclerView.scrollToPosition(selectedPosition);
            } else {
                // A selection that came from outside the ribbon has to be recomputed, rebound and
                // scrolled here.
                if (!wasSubsectionChangedByRibbon) {
                    selectedPosition = ((com.alravik.android.news.ui.view.SubsectionTabRibbon.SubsectionAdapter) recyclerView.getAdapter()).getNavModulePosition(selectedSubsection);
                    // Rebinding every item moves the bold font and the highlight bar from the old
                    // tab to the new one.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(selectedPosition);
                } else if (wasSubsectionChangedByRibbon) {
                    // The tap has already updated selectedPosition and the animator handles
                    // scrolling, so this call only clears the flag.
                    wasSubsectionChangedByRibbon = false;
                }
            }
        } else {
            setVisibility(GONE);
        }
    }

    public void setSelectedModule(NavModule selectedModule) {
        // The parent is used as the section, so a module without a parent hides the ribbon.
        setData(selectedModule.getParent(), selectedModule);
    }

    public void setOnTabClickedListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private static boolean shouldTabAnimate(NavType navType) {
        for (NavType type : NAV_TYPES_TO_ANIMATE) {
            if (navType == type) {
                return true;
            }
        }
        return false;
    }

    public void scrollToSelectedPosition() {
        // Jumps without animation to the last selected tab, for example after the ribbon has been
        // laid out again.
        recyclerView.scrollToPosition(selectedPosition);
    }

    private static class TabViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View highlightView;

        public TabViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.subsection_tab_text);
            highlightView = itemView.findViewById(R.id.subsection_tab_highlight);
        }
    }

    private static class SubsectionAdapter extends RecyclerView.Adapter {
        private List<NavModule> modules = new ArrayList<NavModule>();
        private com.alravik.android.news.ui.view.SubsectionTabRibbon subsectionTabRibbon;
        private NavModule section;

        public SubsectionAdapter(com.alravik.android.news.ui.view.SubsectionTabRibbon subsectionTabRibbon, NavModule section) {
            this.section = section;
            this.subsectionTabRibbon = subsectionTabRibbon;
            for (NavModule module : section.getChildren()) {
                // Children whose type SectionPagerFragment does not accept get no tab, so an
                // adapter position can differ from the child's index in the section.
                if (SectionPagerFragment.getAcceptedNavTypes().contains(module.getNavigationType())) {
                    modules.add(module);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is ignored, so every position's type inflates the same tab layout.
            FrameLayout subsectionTabView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.subsection_tab_view, parent, false);
            TabViewHolder tabViewHolder = new TabViewHolder(subsectionTabView);
            return tabViewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            //  used to prevent item reuse by returning new type for each position
            //  used for hiding and showing the correct highlight bar as items are reused since it's dependent on position
            return position;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The bar takes the section's own highlight colour only in the USAT build when the
            // default night mode is not forced on; otherwise it uses the fixed ribbon text colour.
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES && holder.itemView.getResources().getBoolean(R.bool.isUsat)) {
                SectionEnum sectionEnum = SectionEnum.toUpperCaseValueOf(section.getName(), holder.itemView.getContext());
                ((TabViewHolder) holder).highlightView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), sectionEnum.getNavHighlightColor()));
            } else {
                ((TabViewHolder) holder).highlightView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.subsection_ribbon_text_color));
            }
            final NavModule subsection = modules.get(position);
            Spannable innerSpannable = new SpannableString(subsection.getDisplayName());

            // Read when the tab is bound, so a tab shows the selection that was current at its
            // last bind.
            if (position == subsectionTabRibbon.selectedPosition) {
                innerSpannable.setSpan(new TypefaceSpan(holder.itemView.getContext(), R.font.unify_sans_bold),
                        0, innerSpannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                showHighlight(((TabViewHolder) holder).highlightView);
            } else {
                innerSpannable.setSpan(new TypefaceSpan(holder.itemView.getContext(), R.font.unify_sans),
                        0, innerSpannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                clearHighlight(((TabViewHolder) holder).highlightView);
            }
            ((TabViewHolder) holder).textView.setText(innerSpannable);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shouldTabAnimate(subsection.getNavigationType())) {
                        int oldPosition = subsectionTabRibbon.selectedPosition;
                        // The holder's current adapter position is read at click time rather than
                        // the bound position, since the holder may have moved since binding.
                        int newPosition = holder.getAdapterPosition();

                        // Set before notifyItemChanged, so the rebinds caused by the notifications
                        // already see the new selection.
                        subsectionTabRibbon.selectedPosition = newPosition;
                        // Tells the next setData call for the same section not to rebind and
                        // scroll again.
                        subsectionTabRibbon.wasSubsectionChangedByRibbon = true;
                        // Both changes start change animations; AutoScrollItemAnimator scrolls
                        // once the new tab's animation finishes.
                        notifyItemChanged(oldPosition);
                        notifyItemChanged(newPosition);
                    }
                    // Every tap is tracked, including taps on types that do not animate.
                    AnalyticsUtility.trackSubsectionsRibbonTap(section.getDisplayName(), subsection.getDisplayName(), v.getContext());
                    if (subsectionTabRibbon.clickListener != null) {
                        subsectionTabRibbon.clickListener.onSubsectionTabClicked(v, subsection);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }

        private void showHighlight(View highlightView) {
            highlightView.setVisibility(View.VISIBLE);
            final ViewGroup parent = (ViewGroup) highlightView.getParent();
            parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it run only on the next layout pass, when
                    // the parent has been measured.
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The bar grows from zero to the tab's full measured width.
                    final HighlightAnimation animation = new HighlightAnimation(highlightView, 0, parent.getMeasuredWidth());
                    animation.setDuration(250);
                    // The bar waits 150 ms, then grows over 250 ms.
                    animation.setStartOffset(150);
                    highlightView.startAnimation(animation);
                }
            });
        }

        private void clearHighlight(View view) {
            // Width is reset to 0 so the bar starts empty the next time showHighlight animates it.
            view.getLayoutParams().width = 0;
            view.setVisibility(View.INVISIBLE);
        }

        public int getNavModulePosition(NavModule navModule) {
            for (NavModule module : modules) {
                // Matches by name, not by instance; TextUtils.equals also treats two null names as
                // equal. The first match wins.
                if (TextUtils.equals(navModule.getName(), module.getName())) {
                    return modules.indexOf(module);
                }
            }
            // No match selects the first tab.
            return 0;
        }
    }

    private static class HighlightAnimation extends Animation {
        private View view;
        private int startWidth;
        private int deltaWidth;

        public HighlightAnimation(View view, int startWidth, int endWidth) {
            this.view = view;
            this.startWidth = startWidth;
            this.deltaWidth = endWidth - startWidth;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For startWidth 0 and endWidth 200, an interpolatedTime of 0.5 gives 0 + 200 × 0.5 =
            // 100 px; requestLayout makes the new width take effect.
            view.getLayoutParams().width = (int) (startWidth + (deltaWidth * interpolatedTime));
            view.requestLayout();
        }

        @Override
        public void setDuration(long durationMillis) {
            super.setDuration(durationMillis);
        }

        @Override
        public boolean willChangeBounds() {
            // Reports that the animation changes the view's bounds, since it resizes the bar
            // through its layout params rather than transforming the drawing.
            return true;
        }
    }

    public interface ClickListener {
        void onSubsectionTabClicked(View v, NavModule subsection);
    }

    private static class SnappingLinearLayoutManager extends LinearLayoutManager {
        public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is made for each call, because a smooth scroller targets one position
            // at a time.
            RecyclerView.SmoothScroller smoothScroller = new LeftSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class LeftSnappedSmoothScroller extends LinearSmoothScroller {
            private int leftPadding;

            public LeftSnappedSmoothScroller(Context context) {
                super(context);
                // The padding is converted from dp to pixels once, using the screen density.
                leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEFT_ALIGN_PADDING, context.getResources().getDisplayMetrics());
            }

            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the layout manager's own direction logic to decide which way to scroll
                // toward a target that is off screen.
                return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return SMOOTH_SCROLL_SPEED / displayMetrics.densityDpi;
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                // The snap-to-start distance is shifted by leftPadding, so the target stops that
                // many pixels in from the left edge instead of flush against it.
                return super.calculateDxToMakeVisible(view, snapPreference) + leftPadding;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Snaps to the start in both directions, even when the target tab lies to the left
                // of the visible area.
                return SNAP_TO_START;
            }
        }
    }

    /**
     * {@link ItemAnimator} that smoothly scrolls to the item after an item's animation stops
     * <p>
     * Basic flow follows:
     * <ol>
     * <p>
     * <li> Retrieve position from SubsectionAdapter.onBindViewHolder through notify change and check if changing position
     * <li> Start highlight change animation and item change swap animation at the same time
     * <li> Start scrolling to selected item once item change animation finishes (calls onChangeFinished)
     * </ol>
     */
    private static class AutoScrollItemAnimator extends DefaultItemAnimator {
        /**
         * Holds the ribbon weakly; if the ribbon has been collected, onChangeFinished does nothing
         * beyond the default handling.
         */
        private WeakReference<SubsectionTabRibbon> ref;

        public AutoScrollItemAnimator(SubsectionTabRibbon subsectionTabRibbon) {
            ref = new WeakReference<>(subsectionTabRibbon);
        }

        @Override
        public void onChangeFinished(@NonNull RecyclerView.ViewHolder item, boolean oldItem) {
            super.onChangeFinished(item, oldItem);
            SubsectionTabRibbon subsectionTabRibbon = ref.get();
            if (subsectionTabRibbon == null) return;

            // Only a holder at the selected position triggers the scroll; the previously selected
            // tab's change animation does not.
            if (item.getAdapterPosition() == subsectionTabRibbon.selectedPosition) {
                subsectionTabRibbon.recyclerView.smoothScrollToPosition(subsectionTabRibbon.selectedPosition);
            }
        }
    }
}
