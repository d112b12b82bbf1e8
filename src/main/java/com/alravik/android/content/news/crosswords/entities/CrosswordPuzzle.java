/*
 * Jackson always builds this interface as CrosswordPuzzleImpl. The grid is width by height cells,
 * and the Android SparseArrays map int keys to clue text or Clue objects.
 */
package com.alravik.android.content.news.crosswords.entities;

import android.util.SparseArray;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.crosswords.impl.CrosswordPuzzleImpl;

import java.io.Serializable;
import java.util.List;

/**
 * One puzzle: which cells are open (row by row), the solution letters, the clue numbers by cell and
 * the clues of both directions by number.
 */
@JsonDeserialize(as = CrosswordPuzzleImpl.class)
public interface CrosswordPuzzle extends Serializable {
    boolean[] getLayout();

    SparseArray<String> getCluesAtPositions();

    List<Character> getSolution();

    SparseArray<Clue> getDownClues();

    SparseArray<Clue> getAcrossClues();

    String getTitle();

    int getWidth();

    int getHeight();

    String getEditor();

    String getAuthor();

    int getSolutionLetterCount();
}
