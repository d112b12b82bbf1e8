/*
 * A plain HashMap under its own type, keyed by league name. A value may be null.
 */
package com.alravik.android.content.news.nativescores.entities;

import java.util.HashMap;

/**
 * The favorite team key of each league, by league name: {"nfl":"kc","nba":null}.
 */
public class LeagueFavorites extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
