/*
 * Jackson always builds this interface as CrosswordsAllGamesImpl. Callers look a puzzle up in
 * getPuzzles by its date key.
 */
package com.alravik.android.content.news.crosswords.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.crosswords.impl.CrosswordsAllGamesImpl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The crosswords of several days: puzzles by date, their titles, and the date of each title.
 */
@JsonDeserialize(as = CrosswordsAllGamesImpl.class)
public interface CrosswordsAllGames extends Serializable {
    List<String> getTitles();

    Map<String, CrosswordPuzzle> getPuzzles();

    List<String> getDateList();

    Map<String, String> getDates();
}
