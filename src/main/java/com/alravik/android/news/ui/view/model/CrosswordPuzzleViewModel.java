/*
 * Holds the state of one crossword session for the UI: the grid layout, the across and down clues
 * indexed by grid cell, one answer model per cell, the highlighted cell and the selected clue.
 * Mapper.map builds an instance from a CrosswordPuzzle and selects the first across clue and its
 * first cell. The check and solve methods act on the highlighted cell, the current clue or the
 * whole grid. The solve and clear paths keep correctLetterCount and fillCount in step, so
 * isComplete and isFull can compare them with the puzzle's letter count. Clue changes go through
 * setCurrentClue, which notifies every registered observer.
 */
package com.alravik.android.news.ui.view.model;

import android.util.SparseArray;

import com.alravik.android.content.news.crosswords.entities.Clue;
import com.alravik.android.content.news.crosswords.entities.CrosswordPuzzle;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class CrosswordPuzzleViewModel {
    public boolean[] layoutArray;
    public Clue[] positionAcrossClues, positionDownClues;
    /**
     * currentHighlightPosition is a grid index into cellData and is also looked up in clue
     * position arrays; correctLetterCount moves only through updateCompleteness, solvePuzzle and
     * clearPuzzle.
     */
    public int size, width, height, correctLetterCount, currentHighlightPosition;
    /**
     * fillCount counts cells that isCellEmpty no longer reports as empty; Mapper never sets it, so
     * it starts at 0, while letterCount comes from the puzzle's solution letter count.
     */
    private int fillCount, letterCount;
    public List<Map<String, ? extends CrosswordPuzzle>> puzzles;
    public SparseArray<String> cluesAtPositions;
    public SparseArray<Clue> acrossClueMap, downClueMap;
    public String title, author;
    public List<String> titles;
    public Clue currentClue;
    public Set<ClueChangeObserver> observers = new HashSet<>();
    /**
     * Indexed by the same grid positions that clue position arrays use; slots past the puzzle's
     * solution list stay null.
     */
    private CrosswordCellDataModel[] cellData;
    public int counter = 0;

    public CrosswordPuzzleViewModel() {
        cellData = new CrosswordCellDataModel[225]; // Max size for crossword puzzle will always be 15 x 15;
    }

    /**
     * A cell whose solution is a space is never reported empty; any other cell is empty when its
     * user input is a space or the null character.
     */
    public boolean isCellEmpty(int index) {
        return cellData[index].getSolution() != ' ' && (cellData[index].getUserInput() == ' ' || cellData[index].getUserInput() == '\0');
    }

    /**
     * Returns an index into the clue's position array, not a grid position, or -1 when none is
     * found. Example: clue {10, 11, 12}, begin 1 and only cell 12 empty gives 2.
     */
    public int findNextEmpty(int begin, int[] clue) {
        int result = -1;
        for (int i = begin; i < clue.length; i++) {
            if (isCellEmpty(clue[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Mirror of findNextEmpty, scanning toward index 0; begin must already be a valid index into
     * clue.
     */
    public int findPreviousEmpty(int begin, int[] clue) {
        int result = -1;
        for (int i = begin; i >= 0; i--) {
            if (isCellEmpty(clue[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * wasCorrect must be read before the cell changes. The counter moves only when correctness
     * actually flips, so calling this again without a change leaves it as it is.
     */
    public void updateCompleteness(boolean wasCorrect, int pos) {
        CrosswordCellDataModel cell = getCellDataAtPosition(pos);
        boolean isCorrect = !cell.isAnswerWrong();
        if (wasCorrect) {
            if (!isCorrect) {
                correctLetterCount--;
            }
        } else {
            if (isCorrect) {
                correctLetterCount++;
            }
        }
    }

    public boolean isComplete() {
        return correctLetterCount == letterCount;
    }

    /**
     * Both flags come from isCellEmpty, so wasFilled is really the cell's emptiness before the
     * change: the count rises when an empty cell gains a letter and falls when a filled cell is
     * emptied.
     */
    public void updateFill(boolean wasFilled, int pos) {
        boolean isFilled = isCellEmpty(pos);
        if (wasFilled && !isFilled) {
            fillCount++;
        } else if (!wasFilled && isFilled) {
            fillCount--;
        }
    }

    public boolean isFull() {
        return fillCount == letterCount;
    }

    public void setCurrentClue(Clue clue) {
        Clue oldClue = this.currentClue;
        // Reference comparison: selecting the same clue again does nothing and sends no
        // notification.
        if (clue != oldClue) {
            this.currentClue = clue;
            // Keeps the highlight when it already lies in the new clue, such as when switching
            // direction at a crossing cell; otherwise it jumps to the clue's first cell.
            if (clue.getPositions().length > 0 && !ArrayUtils.contains(clue.getPositions(), currentHighlightPosition)) {
                currentHighlightPosition = clue.getPositions()[0];
            }
            // Observers run after the field is updated and receive both the previous and the new
            // clue.
            for (ClueChangeObserver observer : observers) {
                observer.onClueChange(oldClue, this.currentClue);
            }
        }
    }

    public CrosswordCellDataModel[] getCellData() {
        return cellData;
    }

    /**
     * Returns null for indices outside the 225 slots; in-range slots past the solution can also be
     * null.
     */
    public CrosswordCellDataModel getCellDataAtPosition(int position) {
        if (position >= 0 && position < cellData.length) {
            return cellData[position];
        }
        return null;
    }

    public CrosswordCellDataModel getCellDataAtCurrentPosition() {
        if (currentHighlightPosition >= 0 && currentHighlightPosition < cellData.length) {
            return cellData[currentHighlightPosition];
        }
        return null;
    }

    public void checkCurrentCell() {
        CrosswordCellDataModel cell = cellData[currentHighlightPosition];
        cell.checkCell();
    }

    public void checkCurrentClue() {
        // Checks only; neither counter changes here.
        for (int i = 0; i < currentClue.getPositions().length; i++) {
            int position = currentClue.getPositions()[i];
            CrosswordCellDataModel cell = cellData[position];
            cell.checkCell();
        }
    }

    public void checkPuzzle() {
        // Iterates all 225 slots and skips the null slots left when the grid is smaller than 15 x
        // 15.
        for (int i = 0; i < cellData.length; i++) {
            if (cellData[i] != null) {
                cellData[i].checkCell();
            }
        }
    }

    public void solveCurrentCell() {
        CrosswordCellDataModel cell = cellData[currentHighlightPosition];
        // Both states are captured before solveCell so the two update calls can compare before and
        // after.
        boolean wasCorrect = !cell.isAnswerWrong();
        boolean wasFilled = isCellEmpty(currentHighlightPosition);
        cell.solveCell();
        updateCompleteness(wasCorrect, currentHighlightPosition);
        updateFill(wasFilled, currentHighlightPosition);
    }

    public void solveCurrentClue() {
        // Same per-cell bookkeeping as solveCurrentCell, repeated for each position of the current
        // clue.
        for (int i = 0; i < currentClue.getPositions().length; i++) {
            int position = currentClue.getPositions()[i];
            CrosswordCellDataModel cell = cellData[position];
            boolean wasCorrect = !cell.isAnswerWrong();
            boolean wasFilled = isCellEmpty(position);
            cell.solveCell();
            updateCompleteness(wasCorrect, position);
            updateFill(wasFilled, position);
        }
    }

    public void solvePuzzle() {
        for (int i = 0; i < cellData.length; i++) {
            if (cellData[i] != null) {
                cellData[i].solveCell();
            }
        }
        // The counters are set outright instead of tracked cell by cell, since every letter cell
        // is now correct and filled.
        correctLetterCount = letterCount;
        fillCount = letterCount;
    }

    public void clearPuzzle() {
        for (CrosswordCellDataModel cell : cellData) {
            if (cell != null) {
                cell.clearCell();
            }
        }
        correctLetterCount = 0;
        fillCount = 0;
    }

    public void addClueChangeObserver(ClueChangeObserver observer) {
        observers.add(observer);
    }

    public void removeClueChangeObserver(ClueChangeObserver observer) {
        observers.remove(observer);
    }

    public static class Mapper {
        /**
         * A null puzzle yields a model with all cell slots null and no current clue.
         */
        public static CrosswordPuzzleViewModel map(CrosswordPuzzle puzzle) {
            CrosswordPuzzleViewModel viewModel = new CrosswordPuzzleViewModel();
            if (puzzle != null) {
                viewModel.width = puzzle.getWidth();
                viewModel.height = puzzle.getHeight();
                viewModel.layoutArray = puzzle.getLayout();
                viewModel.size = viewModel.layoutArray.length;

                viewModel.cluesAtPositions = puzzle.getCluesAtPositions();
                viewModel.acrossClueMap = puzzle.getAcrossClues();
                viewModel.downClueMap = puzzle.getDownClues();
                viewModel.positionAcrossClues = generatePositionMap(viewModel.acrossClueMap, puzzle.getWidth(), puzzle.getHeight());
                viewModel.positionDownClues = generatePositionMap(viewModel.downClueMap, puzzle.getWidth(), puzzle.getHeight());
                viewModel.title = puzzle.getTitle();
                viewModel.author = puzzle.getAuthor();
                // SparseArray keeps its keys in ascending order, so valueAt(0) is the across clue
                // with the smallest key.
                viewModel.currentClue = viewModel.acrossClueMap.valueAt(0);
                viewModel.letterCount = puzzle.getSolutionLetterCount();
                viewModel.correctLetterCount = 0;
                viewModel.currentHighlightPosition = viewModel.currentClue.getPositions()[0];
                for (int i = 0; i < puzzle.getSolution().size(); i++) {
                    // One cell model per solution entry, in list order, so grid index i pairs with
                    // solution entry i.
                    viewModel.cellData[i] = new CrosswordCellDataModel(puzzle.getSolution().get(i));
                }
            }
            return viewModel;
        }
    }

    /**
     * Builds a per-cell lookup of the clue covering each cell. Example: width 3, height 3 and a
     * clue at positions {0, 1, 2} fills map[0..2] with that clue and leaves the other six slots
     * null.
     */
    private static Clue[] generatePositionMap(SparseArray<Clue> clues, int width, int height) {
        Clue[] map = new Clue[width * height];
        for (int index = 0; index < clues.size(); index++) {
            Clue clue = clues.valueAt(index);
            int[] positions = clue.getPositions();
            for (int position : positions) {
                // When two clues in the same map share a cell, the clue visited later overwrites
                // the earlier one.
                map[position] = clue;
            }
        }
        return map;
    }

    public interface ClueChangeObserver {
        void onClueChange(Clue previousClue, Clue currentClue);
    }
}
