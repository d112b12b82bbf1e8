package com.alravik.android.news.ui.view.frontgrouping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontArticle;
import com.alravik.android.news.ui.view.FrontGlossArticle;
import com.alravik.android.news.ui.view.ModuleCell;
import com.alravik.android.news.ui.view.ModuleGrouping;
import com.alravik.android.news.ui.view.frontmodule.BrandedContentModule;
import com.alravik.android.news.ui.view.frontmodule.PopularModule;
import com.alravik.android.news.utils.FrontUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class that can be used to display a group of module view on a front.
 */
public class FrontGroupingLayout extends FrameLayout {

    /**
     * Cells in the order findCells walks the inflated layout, depth first; setCellViews pairs cell
     * i with module i, so this order decides which module lands where.
     */
    private List<ViewGroup> cells = new ArrayList<>();
    /**
     * Insertion order is kept so fillCells attaches modules in cell order, taking the first
     * remaining key each pass.
     */
    private LinkedHashMap<ViewGroup, View> moduleMap = new LinkedHashMap<>();

    private List<Front.FrontModule> frontModuleList;
    private FrontLayoutAdapter frontLayoutAdapter;
    private Rect bounds;
    private boolean fillCellsWhenAttachedToWindow;
    private boolean isAttachedToWindow;
    private boolean initComplete = false;
    private int deviceWidth = 0;
    private int layoutId;

    public FrontGroupingLayout(Context context) {
        super(context);
    }

    /**
     * Constructor for when a xml layout is not used.
     *
     * @param context Calling context.
     */
    public FrontGroupingLayout(Context context, int layout) {
        super(context);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        //Inflate the layout
        layoutId = layout;
        bounds = new Rect();
        isAttachedToWindow = false;
        fillCellsWhenAttachedToWindow = false;
        // Runs before the layout is inflated or attached; bounds is later reused as the output
        // rectangle of getLocalVisibleRect.
        getRootView().getHitRect(bounds);
        inflate(getContext(), layout, this);
        //Find the Module Cells
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                // Only the constructor that takes a layout id starts this runnable, so for the
                // other constructors cells stays empty and initComplete stays false.
                findCells(FrontGroupingLayout.this);
                synchronized (FrontGroupingLayout.this) {
                    if (frontLayoutAdapter != null) {
                        setCellViews();
                    }
                    // Until this is set, setAdapter only stores the adapter; if the adapter arrived
                    // before this runnable ran, the check above fills the cells here.
                    initComplete = true;
                }
            }
        };
        // On API 18 and below the cell search and adapter calls are posted to the UI thread; newer
        // versions run them on a background thread, so the work done from there hands view changes
        // back to the main thread with post or a main-looper Handler.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            post(initRunnable);
        } else {
            new Thread(initRunnable).start();
        }
    }

    public FrontGroupingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontGroupingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrontGroupingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * For every available cell check to see if we have view in the moduleMap.
     * If so 1) Add the module view to the cell 2) Remove the module from the map and then call the
     * method again.
     */
    private void fillCells() {
        // An empty map ends the recursion; each pass moves one module into its cell and then calls
        // this method again.
        if (moduleMap.keySet().iterator().hasNext()) {
            if (!isAttachedToWindow) {
                // Not attached yet, so the fill is deferred and onAttachedToWindow resumes it.
                fillCellsWhenAttachedToWindow = true;
            } else {
                // Each module is added in its own posted step 8 ms after the previous one, which
                // spreads the adds over several frames instead of one.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (moduleMap.keySet().iterator().hasNext()) {
                            // On API 19 both flags are true, so that version passes the attach
                            // check without asking the view and also fades the module in.
                            boolean useAlpha = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
                            boolean useAnimate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                            ViewGroup cell = moduleMap.keySet().iterator().next();
                            // If the view was detached before this step ran, the fill stops here
                            // and the flags make it start again on the next attach.
                            if (useAlpha || isAttachedToWindow()) {
                                if (((ModuleCell) cell).isShortWidth() && moduleMap.get(cell) instanceof FrontArticle) {
                                    ((FrontArticle)(moduleMap.get(cell))).setIsShortCard();
                                }
                                else if(((ModuleCell) cell).isShortWidth() && moduleMap.get(cell) instanceof FrontGlossArticle) {
                                    ((FrontGlossArticle)(moduleMap.get(cell))).setIsShortCard();
                                }
                                // A view can only have one parent, so a module view still held by
                                // an earlier cell is removed from it first; addView would throw
                                // otherwise.
                                if (moduleMap.get(cell).getParent() != null) {
                                    ViewGroup currentParent = (ViewGroup) moduleMap.get(cell).getParent();
                                    currentParent.removeView(moduleMap.get(cell));
                                }
                                cell.addView(moduleMap.get(cell));
                                // The fade is only used when part of the cell is visible; modules
                                // off screen appear at once.
                                if (useAnimate && cell.getLocalVisibleRect(bounds)) {
                                    //Add the alpha to make sure it is hidden until it is ready
                                    moduleMap.get(cell).setAlpha(0f);
                                    //Animate the alpha
                                    moduleMap.get(cell).animate().setDuration(200).alpha(1.0f).withLayer();
                                }
                                // Removing the entry before recursing is what moves the loop to
                                // the next cell.
                                moduleMap.remove(cell);
                                //Fill the rest of the cells
                                fillCells();
                            } else {
                                isAttachedToWindow = false;
                                fillCellsWhenAttachedToWindow = true;
                            }
                        }
                    }
                }, 8);
            }
        }
    }

    /**
     * Try to find ModuleCells assuming that all content is wrapped in ModuleCells.
     *
     * @param v View in which a ModuleCell may be found.
     * @return Return and array of ModuleCells.
     */
    protected ViewGroup[] findCells(View v) {
        // Search stops at each ModuleCell, so cells nested inside another ModuleCell are never
        // collected; findCells adds to cells itself and always returns null.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ModuleCell) {
                    cells.add((ModuleCell) child);
                } else {
                    findCells(child);
                }
            }
        }
        return null;
    }

    /**
     * Set adapter as soon as it is created.
     *
     * @param adapter Class that implements the FrontLayoutAdapter class.
     */
    public synchronized void setAdapter(FrontLayoutAdapter adapter) {
        // The same adapter is reloaded only when it reports stale; otherwise any modules not yet
        // placed are filled again.
        if (!adapter.equals(frontLayoutAdapter) || adapter.isStale()) {
            frontLayoutAdapter = adapter;
            if (initComplete) {
                moduleMap.clear();
                for (int i = 0; i < cells.size(); i++) {
                    ViewGroup cell = cells.get(i);
                    if (cell != null) {
                        // Old module views are cleared before the new adapter builds views for the
                        // same cells.
                        if (cell.getChildCount() > 0) cell.removeAllViews();
                    }
                }
                Runnable runnable = () -> setCellViews();
                new Thread(runnable).start();
            }
        } else if (!moduleMap.isEmpty()) {
            //If the list has not been cleared then call the fill method
            fillCells();
        }
    }

    private void setCellViews() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        FrontLayoutAdapter adapter = frontLayoutAdapter;
        for (int i = 0; i < cells.size(); i++) {

            ViewGroup cell = cells.get(i);

            // The adapter is cast to ModuleGrouping without a check, so any adapter passed to
            // setAdapter has to be a ModuleGrouping.
            ModuleGrouping moduleGrouping = ((ModuleGrouping)adapter);

            // Only module 0 is checked, so one PopularModule first makes the whole grouping use
            // column-width cells; this throws if the module list is empty.
            if(moduleGrouping.frontModuleList.get(0) instanceof PopularModule) {
                //For Popular Module size each module cell to one front column of the screen width,
                //by setting its layoutparam.width to that width
                if(cells.size() < 6) {
                    // Screen width is read once and cached; this needs the context to be an
                    // Activity.
                    if(deviceWidth == 0) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        ((Activity)getContext()).getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(metrics);
                        deviceWidth = metrics.widthPixels;
                    }
                    ViewGroup.LayoutParams cellLayoutParams = cell.getLayoutParams();
                    // Example: a 1080 px wide screen with 3 front columns gives cells 360 px wide.
                    cellLayoutParams.width = deviceWidth / (FrontUtilities.getNumberOfFrontColumns(getContext()));
                    // The width is set on the params object here, but setLayoutParams is posted so
                    // the layout request happens on the UI thread.
                    post(() -> {
                        cell.setLayoutParams(cellLayoutParams);
                    });
                }
            } else if(i < moduleGrouping.frontModuleList.size() && moduleGrouping.frontModuleList.get(i) instanceof BrandedContentModule) {
                // Page modules before cell is rendered on screen (at this state, the width and height may not have been rendered yet)
                // In this case, we must wait until the cell has rendered its width and height before using it for ad size
                if (cell.getMeasuredHeight() == 0) {
                    // Holds the index in a final copy so the listener can read it later, when the
                    // loop has moved on.
                    final int finalI = i;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cell.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The list is read again at layout time, since the adapter may
                                    // have changed since this was scheduled.
                                    if (finalI < ((ModuleGrouping) frontLayoutAdapter).frontModuleList.size()
                                            && ((ModuleGrouping) frontLayoutAdapter).frontModuleList.get(finalI) instanceof BrandedContentModule) {
                                        ((BrandedContentModule) ((ModuleGrouping) frontLayoutAdapter).frontModuleList.get(finalI)).setAdSize(cell.getMeasuredWidth(),
                                                cell.getMeasuredHeight(), getContext());
                                    }
                                    // Removed after the first layout so the ad size is set once,
                                    // not on every later layout pass.
                                    cell.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                        }
                    });
                }
                // Modules are rendered on screen (width and height are rendered), get the ad view size
                else {
                    ((BrandedContentModule) moduleGrouping.frontModuleList.get(i)).setAdSize(cell.getMeasuredWidth(),
                            cell.getMeasuredHeight(), getContext());
                }
            }
            // Cells beyond the module count stay empty.
            if (cell != null && moduleGrouping.frontModuleList.size() > i) {
                View view = adapter.getCellView(i, cell);
                // Entries are added on the UI thread, where fillCells reads and removes them.
                mainHandler.post(() -> {
                    if (adapter == frontLayoutAdapter) moduleMap.put(cell, view);
                });
            }
        }
        // Posted after the entries above, so it runs once every cell has an entry in moduleMap.
        mainHandler.post(this::fillCells);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        // Picks up a fill that was deferred while the view was detached.
        if (fillCellsWhenAttachedToWindow) {
            fillCells();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        // Clearing this means a fill that was pending at detach will not run on the next attach.
        fillCellsWhenAttachedToWindow = false;
    }

    /**
     * Interface that needs to be used when creating the adapter that will be
     * passed into this class.
     */
    public interface FrontLayoutAdapter {
        /**
         * Get the module view that which will be used to fill the cell.
         *
         * @param cellNumber Number of which cell that will be filled.
         * @param moduleCell View of the cell wrapper.
         * @return Module view that will filled the cell.
         */
        View getCellView(int cellNumber, ViewGroup moduleCell);

        /**
         * Returns if the FrontLayoutAdapter is stale and should be reloaded.
         *
         * @return Value as to if the FrontLayoutAdapter is stale and should be reloaded.
         */
        boolean isStale();
    }
}
