/*
 * Holds one crossword clue. Its number, text and direction are fixed when it is built, while its
 * place, covered cells, length and neighbor links are set afterwards by the code that builds the
 * grid. The neighbor links form a chain in each direction that callers walk with getNextClue and
 * getPreviousClue. Both links are null until set.
 */
package com.alravik.android.content.news.crosswords.entities;

import java.io.Serializable;

/**
 * One clue of a crossword: its number and text, across or down, where its first cell is, which
 * cells (grid indexes) it covers, and the clues before and after it in its direction.
 */
public class Clue implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These are the two values getOrientation returns, derived from the down flag.
     */
    public static final int ACROSS = 0;
    public static final int DOWN = 1;

    private final int clueNumber;
    private final String clue;
    private final boolean down;
    private int row;
    private int column;
    /**
     * Starts empty, so indexOf returns -1 before positions are set. setPositions stores the array
     * it is given, not a copy.
     */
    private int[] positions = new int[0];
    private int length;
    private Clue nextClue;
    private Clue previousClue;

    public Clue(int clueNumber, String clue, boolean down) {
        this.clueNumber = clueNumber;
        this.clue = clue;
        this.down = down;
    }

    public int getClueNumber() {
        return clueNumber;
    }

    public String getClue() {
        return clue;
    }

    public boolean isDown() {
        return down;
    }

    public int getOrientation() {
        return down ? DOWN : ACROSS;
    }

    public void setLocation(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int[] getPositions() {
        return positions;
    }

    public void setPositions(int[] positions) {
        this.positions = positions;
    }

    /**
     * The place of a grid position among the clue's cells (0 for its first), or -1 when the clue
     * does not cover it.
     */
    public int indexOf(int position) {
        // The null check in the loop condition makes a null array return -1 as well. For positions
        // {12, 13, 14}, indexOf(13) gives 1.
        for (int i = 0; positions != null && i < positions.length; i++) {
            if (positions[i] == position) {
                return i;
            }
        }
        return -1;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        // Stored on its own and never checked against the length of positions.
        this.length = length;
    }

    public Clue getNextClue() {
        return nextClue;
    }

    public void setNextClue(Clue nextClue) {
        this.nextClue = nextClue;
    }

    public Clue getPreviousClue() {
        return previousClue;
    }

    public void setPreviousClue(Clue previousClue) {
        this.previousClue = previousClue;
    }
}
