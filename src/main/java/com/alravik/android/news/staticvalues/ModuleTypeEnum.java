package com.alravik.android.news.staticvalues;

/**
 * <p>
 * Navigation module types, matched by name against the upper-cased navigation type of a module
 * (NavModule.NavType), so every navigation type that can open another activity has a constant
 * of the same name here.
 * </p>
 */
public enum ModuleTypeEnum {
    HEADLINES,
    FOLDER,
    SHORTCUT,
    LOCAL,
    INLINEPROMO,
    USATFEATURE,
    VIDEOINDEX,
    VRVIDEOINDEX,
    PHOTOGALLERYINDEX,
    TAGGALLERYINDEX,
    PHOTOGALLERY,
    SCORES,
    COACHESPOLL,
    WEATHER,
    AR,
    CROSSWORDS,
    SUDOKU,
    PROMO
}
