/*
 * Hosts one news front: it inflates R.layout.front, which holds a RecyclerView inside a
 * swipe-refresh container and an error view, plus ViewStubs for a local ribbon, a section ribbon
 * and a local landing page. setMode decides which of these are shown, and the stub views are
 * inflated only the first time they are needed. Click listeners can be set before or after
 * inflation: they are kept in fields and applied when the stub inflates, or right away if it
 * already has. The class also answers FrontSwipeRefreshLayout's scroll-up check and defines the
 * front module base type, a spacing decoration and the local ribbon callback interface.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alravik.android.ads.ui.ParamountLayout;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.SectionType;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SectionNewsListAdapter;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.front.FrontItemAnimator;
import com.alravik.android.news.utils.PreferencesManager;

public class Front extends FrameLayout
        implements FrontSwipeRefreshLayout.OnChildScrollUpListener {
    /**
     * The RecyclerView sits inside swipeRefreshLayout, so the list is shown or hidden by toggling
     * that container.
     */
    private RecyclerView recyclerView;
    /**
     * The two ribbons, the landing page container and its promo view stay null until their
     * ViewStub is first inflated; every use outside setMode's enable path checks for null.
     */
    private LocalFrontRibbon localFrontRibbon;
    private SubsectionTabRibbon sectionFrontRibbon;
    /**
     * Stored so that listeners set before the ribbon or landing page exist can still be applied
     * when those views are inflated.
     */
    private LocalHeaderClickListener localFrontRibbonClickListener;
    private SubsectionTabRibbon.ClickListener sectionFrontRibbonClickListener;
    private boolean isParamountExpanded;
    private NestedScrollView landingPageContainer;
    private LocalPromoView landingPage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ErrorHandlingView errorHandlingView;
    private LocalPromoView.LocalPromoViewClickListener localPromoViewClickListener;

    public static final int FRONT_MODE_HOME = 0;
    public static final int FRONT_MODE_LOCAL = 1;
    public static final int FRONT_MODE_LOCAL_LANDING = 2;
    public static final int FRONT_MODE_SECTION = 3;

    /**
     * Views carrying this tag get no bottom spacing from VerticalSpaceItemDecoration.
     */
    public static final String NO_DECORATION_TAG = "NO_DECORATION_TAG";

    @IntDef({FRONT_MODE_HOME, FRONT_MODE_LOCAL, FRONT_MODE_LOCAL_LANDING, FRONT_MODE_SECTION})
    public @interface FrontMode {

    }

    private int mode;

    public Front(Context context) {
        super(context);
        init(context);
    }

    public Front(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Front(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Front(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs from every constructor. The layout must be inflated first, because every findViewById
     * here looks inside it.
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.front, this);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new FrontItemAnimator());
        // Lets the RecyclerView itself take focus before any of its children.
        recyclerView.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        isParamountExpanded = false;
        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        errorHandlingView = findViewById(R.id.failure_view);
        // Spaces cards vertically by R.dimen.card_spacing.
        recyclerView.addItemDecoration(
                new com.alravik.android.news.ui.view.VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.card_spacing)));
    }

    /**
     * Assumes the adapter is a SectionNewsListAdapter and the item animator is a
     * FrontItemAnimator, as set in init. The loop covers positions from the first local item
     * through first plus length inclusive; for a first position of 5 and a length of 3 it visits
     * 5, 6, 7 and 8. A position that is not laid out yields no view holder from
     * findViewHolderForAdapterPosition.
     */
    public void fadeOutLocalItems() {
        int localFirstPosition = ((SectionNewsListAdapter) recyclerView.getAdapter()).getLocalSectionFirstItemAdapterPosition();
        int numberLocalItems = ((SectionNewsListAdapter) recyclerView.getAdapter()).getLocalSectionLength();
        for(int i = localFirstPosition; i <= localFirstPosition + numberLocalItems; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            ((FrontItemAnimator) recyclerView.getItemAnimator()).animateFadeOut(holder);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void scrollToItem(int position) {
        recyclerView.scrollToPosition(position);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setLocalFrontRibbonClickListener(LocalHeaderClickListener localFrontRibbonClickListener) {
        this.localFrontRibbonClickListener = localFrontRibbonClickListener;
    }

    @Override
    public boolean canChildScrollUp() {
        // Reports scroll-up possible when the list has no first child, its first child is
        // scrolled partly above the top, or the first child shown is not the first item, which
        // tells the refresh layout not to start a pull.
        return recyclerView.getChildAt(0) == null || recyclerView.getChildAt(0).getTop() < 0
                || recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 0;
    }

    /**
     * The stub is inflated only the first time the ribbon is enabled; later calls reuse the
     * inflated view. The wrapper listener reads localFrontRibbonClickListener at click time, so a
     * listener set after inflation still gets clicks. The selected publication is not passed on to
     * it. Each enable also refreshes the selected tab.
     */
    public void setLocalFrontRibbonEnabled(boolean enable) {
        if (enable) {
            if (localFrontRibbon == null) {
                ViewStub stub = findViewById(R.id.local_front_ribbon);
                localFrontRibbon = (LocalFrontRibbon) stub.inflate();
                localFrontRibbon.setClickListener(new LocalFrontRibbon.ClickListener() {
                    @Override
                    public void onChangePublicationClicked() {
                        if (localFrontRibbonClickListener != null) {
                            localFrontRibbonClickListener.onLocalFrontEditPublicationsClicked();
                        }
                    }

                    @Override
                    public void onLocationSelected(LocalProperty publication) {
                        if (localFrontRibbonClickListener != null) {
                            localFrontRibbonClickListener.onLocalFrontPublicationSelected();
                        }
                    }
                });
            }
            localFrontRibbon.setVisibility(View.VISIBLE);

            localFrontRibbon.updateSelectedTab();
        } else {
            if (localFrontRibbon != null) {
                localFrontRibbon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When PreferencesManager.areFiveDotZeroFeaturesEnabled returns false, the ribbon is hidden
     * and the call returns whatever enable is, so the stub is never inflated in that case.
     */
    public void setSectionFrontRibbonEnabled(boolean enable) {
        if (!PreferencesManager.areFiveDotZeroFeaturesEnabled(getContext())) {
            if (sectionFrontRibbon != null)  {
                sectionFrontRibbon.setVisibility(View.GONE);
            }
            return;
        }
        if (enable) {
            if (sectionFrontRibbon == null) {
                ViewStub stub = findViewById(R.id.section_front_ribbon);
                sectionFrontRibbon = (SubsectionTabRibbon) stub.inflate();
                // Applies a listener that was set before inflation; setSectionRibbonClickListener
                // handles one set afterwards.
                if (sectionFrontRibbonClickListener != null) {
                    sectionFrontRibbon.setOnTabClickedListener(sectionFrontRibbonClickListener);
                }
            }
            sectionFrontRibbon.setVisibility(View.VISIBLE);
        } else {
            if (sectionFrontRibbon != null) {
                sectionFrontRibbon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every mode sets all four parts: landing page, local ribbon, section ribbon and list
     * container. Switching modes therefore never leaves an earlier mode's view visible. The
     * landing page and the list are exclusive: only FRONT_MODE_LOCAL_LANDING hides the list.
     */
    public void setMode(@FrontMode int mode) {
        this.mode = mode;

        switch (mode) {
            case FRONT_MODE_HOME:
                hideLocalLandingPage();
                setLocalFrontRibbonEnabled(false);
                setSectionFrontRibbonEnabled(false);
                showRecyclerView();

                break;
            case FRONT_MODE_LOCAL:
                hideLocalLandingPage();
                setLocalFrontRibbonEnabled(true);
                // updateLocalRibbon has no null check, so it must run after the ribbon has been
                // enabled, and with it inflated, on the line above.
                updateLocalRibbon();
                setSectionFrontRibbonEnabled(false);
                showRecyclerView();
                break;
            case FRONT_MODE_LOCAL_LANDING:
                showLocalLandingPage();
                setLocalFrontRibbonEnabled(false);
                setSectionFrontRibbonEnabled(false);
                hideReyclerView();

                break;
            case FRONT_MODE_SECTION:
                hideLocalLandingPage();
                setLocalFrontRibbonEnabled(false);
                setSectionFrontRibbonEnabled(true);
                showRecyclerView();
                break;
        }
    }

    /**
     * On first use this inflates the scroll container, fills the viewport so short content still
     * spans the full height, hides the promo's close button and applies any stored promo listener.
     */
    public void showLocalLandingPage() {
        if (landingPageContainer == null) {
            ViewStub stub = findViewById(R.id.local_front_landing_page_container);
            landingPageContainer = (NestedScrollView) stub.inflate();
            landingPageContainer.setFillViewport(true);
            landingPage = landingPageContainer.findViewById(R.id.local_front_landing_page);
            landingPage.hideCloseButton();
            if (localPromoViewClickListener != null) {
                landingPage.setLocalPromoViewClickListener(localPromoViewClickListener);
            }
        }
        landingPageContainer.setVisibility(View.VISIBLE);
    }

    public void hideLocalLandingPage() {
        if (landingPageContainer != null) {
            landingPageContainer.setVisibility(View.GONE);
        }
    }

    public void showRecyclerView() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the swipe-refresh container rather than the RecyclerView itself, which also removes
     * the pull-to-refresh area.
     */
    public void hideReyclerView() {
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Needs localFrontRibbon to exist; call it only after setLocalFrontRibbonEnabled(true).
     */
    public void updateLocalRibbon() {
        localFrontRibbon.updateTabs();
    }

    /**
     * Does nothing before the section ribbon is inflated, and the data is not kept, so values
     * passed earlier are not applied once the ribbon appears.
     */
    public void updateSectionRibbon(NavModule parent, NavModule current) {
        if (sectionFrontRibbon != null) {
            sectionFrontRibbon.setData(parent, current);
        }
    }

    /**
     * Base type for one module on a front. Subclasses build its view, report its Type and refresh
     * themselves in update.
     */
    public abstract static class FrontModule {
        public enum Type {
            MULTICONTENT,
            CONTENT,
            WEATHER,
            SCORES,
            DAY_GALLERY,
            AD,
            PERSONALIZE,
            NONE
        }

        // holds the current position on the front
        private int positionOnFront;
        protected NewsListFragment.NewsListClickListener newsListClickListener;
        protected SectionType sectionType;

        /**
         * positionOnFront starts at -1, meaning no position, until setPosition is called.
         * sectionType starts null.
         */
        public FrontModule(NewsListFragment.NewsListClickListener newsListClickListener) {
            sectionType = null;
            positionOnFront = -1;
            this.newsListClickListener = newsListClickListener;
        }

        /**
         * Leaves newsListClickListener null; use setNewsListClickListener to supply one later.
         */
        public FrontModule() {
            sectionType = null;
            positionOnFront = -1;
        }

        public abstract View getView(ViewGroup parent);

        public abstract Type getType();

        public abstract void update(Context context);

        public void setPosition(int position) {
            this.positionOnFront = position;
        }

        public int getPosition() {
            return this.positionOnFront;
        }

        public void setNewsListClickListener(NewsListFragment.NewsListClickListener newsListClickListener) {
            this.newsListClickListener = newsListClickListener;
        }

        public void setSectionType(SectionType sectionType) {
            this.sectionType = sectionType;
        }
    }

    /**
     * Adds only a bottom offset of the given height; the other sides are left untouched.
     */
    public static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // This compares object identity, so only a tag set to this same NO_DECORATION_TAG
            // constant suppresses the spacing.
            if (view.getTag() != NO_DECORATION_TAG) {
                outRect.bottom = mVerticalSpaceHeight;
            }
        }
    }

    /**
     * Called by the local ribbon wrapper built in setLocalFrontRibbonEnabled.
     */
    public interface LocalHeaderClickListener {
        void onLocalFrontEditPublicationsClicked();
        void onLocalFrontPublicationSelected();
    }

    /**
     * Stored for a ribbon inflated later, and applied at once if the ribbon already exists.
     */
    public void setSectionRibbonClickListener(SubsectionTabRibbon.ClickListener listener) {
        sectionFrontRibbonClickListener = listener;
        if (sectionFrontRibbon != null) {
            sectionFrontRibbon.setOnTabClickedListener(listener);
        }
    }

    /**
     * Same pattern as the section ribbon: stored for later inflation, and applied now if the
     * landing page exists.
     */
    public void setLocalFrontLandingPageClickListener(LocalPromoView.LocalPromoViewClickListener listener) {
        localPromoViewClickListener = listener;
        if (landingPage != null) {
            landingPage.setLocalPromoViewClickListener(listener);
        }
    }

    /**
     * Replaces the list container with the error view, filled with the connectivity title and
     * message and a retry listener.
     */
    public void showLoadingError(View.OnClickListener refreshClickListener) {
        errorHandlingView.setVisibility(View.VISIBLE);

        swipeRefreshLayout.setVisibility(View.GONE);
        errorHandlingView.setData(getResources().getString(R.string.connectivity_title), getResources().getString(R.string.connectivity_error_message), true, refreshClickListener);
    }

    /**
     * Always shows the list container again, whatever mode setMode last set.
     */
    public void hideLoadingError() {
        errorHandlingView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored until an adapter is set; otherwise the adapter must be a SectionNewsListAdapter.
     */
    public void updateParamountView(ParamountLayout.ParamountMode mode, int position) {
        if (getAdapter() != null) {
            ((SectionNewsListAdapter)getAdapter()).updateParamountAd(mode, position);
        }
    }

    /**
     * Does nothing while the section ribbon has not been inflated.
     */
    public void scrollSectionRibbonToCurrentSection() {
        if (sectionFrontRibbon != null) {
            sectionFrontRibbon.scrollToSelectedPosition();
        }
    }
}
