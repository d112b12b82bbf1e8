/*
 * Adapts a list of front modules to the grouping layout's adapter interface: each cell asks the
 * module at its index for a view inside the given cell.
 */
package com.alravik.android.news.ui.view;

import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.news.ui.view.frontgrouping.FrontGroupingLayout;

import java.util.List;

/**
 * The modules of one tablet grouping, in cell order: cell i shows module i's view. A grouping is
 * built for each bind, so it is never stale once handed to its layout.
 */
public class ModuleGrouping implements FrontGroupingLayout.FrontLayoutAdapter {

    public final List<Front.FrontModule> frontModuleList;

    public ModuleGrouping(List<Front.FrontModule> frontModuleList) {
        this.frontModuleList = frontModuleList;
    }

    @Override
    public View getCellView(int cellNumber, ViewGroup moduleCell) {
        // The layout must have no more cells than the list has modules; a larger cell number fails
        // with an index error.
        return frontModuleList.get(cellNumber).getView(moduleCell);
    }

    @Override
    public boolean isStale() {
        return false;
    }
}
