/*
 * Collects puzzles delivered as a list of maps into lookup tables once Jackson has called
 * setGameData; transform() must run before the getters, which return null until then. Each
 * non-null entry adds its key to dateList and its puzzle's title to titles in the same order. It
 * also stores the puzzle under its key and records the key under the title in the dates map.
 */
package com.alravik.android.content.news.crosswords.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.crosswords.entities.CrosswordPuzzle;
import com.alravik.android.content.news.crosswords.entities.CrosswordsAllGames;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrosswordsAllGamesImpl implements Transformable, CrosswordsAllGames {
    @JsonProperty("GameData")
    public void setGameData(List<Map<String, CrosswordPuzzle>> gameData) {
        this.gameData = gameData;
    }

    @Override
    public List<String> getTitles() {
        return titles;
    }

    @Override
    public Map<String, CrosswordPuzzle> getPuzzles() {
        return puzzles;
    }

    private static final long serialVersionUID = -967526773739268388L;

    private List<Map<String,CrosswordPuzzle>> gameData;
    private List<String> titles;
    private List<String> dateList;
    private Map<String, String> dateMap;
    private Map<String, CrosswordPuzzle> puzzles;

    @Override
    public List<String> getDateList() {
        return dateList;
    }

    @Override
    public Map<String, String> getDates() {
        return dateMap;
    }

    @Override
    public void transform() throws InvalidEntityException {

        titles = new ArrayList<String>();
        dateList = new ArrayList<String>();
        dateMap = new HashMap<String, String>();

        puzzles = new HashMap<String, CrosswordPuzzle>();

        // loop over the games for a specific date, create multiple puzzles...
        for(Map<String, CrosswordPuzzle> dailyPuzzles : gameData) {
            for (Map.Entry<String, CrosswordPuzzle> dailyPuzzleEntry : dailyPuzzles.entrySet()) {
                // throw out invalid puzzles
                if(dailyPuzzleEntry.getValue() == null) {
                    // A skipped entry adds nothing to any collection, so titles and dateList stay
                    // index-aligned.
                    continue;
                }
                dateList.add(dailyPuzzleEntry.getKey());
                CrosswordPuzzle puzzle = dailyPuzzleEntry.getValue();
                titles.add(puzzle.getTitle());
                // A key repeated across maps overwrites the stored puzzle but is listed twice in
                // dateList.
                puzzles.put(dailyPuzzleEntry.getKey(), puzzle);
                // Keyed by title, so a later puzzle with the same title replaces the earlier key
                // here.
                dateMap.put(puzzle.getTitle(), dailyPuzzleEntry.getKey());
            }
        }
    }
}
