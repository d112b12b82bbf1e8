/*
 * Drives the crossword grid: one square cell per grid position, each holding a one-letter edit
 * field, with the shared puzzle model holding the letters, the current clue and the highlighted
 * square. The constructor replays saved letters and cheat marks into the model before anything is
 * bound. Typing flows through the holder's text watcher into the model, and then a cursor step
 * picks the next square. That step either moves the PositionTracker directly or switches the
 * model's clue, which calls back onClueChange to place the cursor. Flags such as typeover,
 * deleting and maintainPosition live on the adapter and are shared by every holder and these
 * callbacks.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.crosswords.entities.Clue;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.model.CrosswordCellDataModel;
import com.alravik.android.news.ui.view.model.CrosswordPuzzleViewModel;
import com.alravik.android.news.ui.view.natives.CustomEditText;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.utils.GeneralUtilities;

public class CrosswordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CrosswordPuzzleViewModel.ClueChangeObserver {
    private static final int CLUE_CELL = 0;
    private static final int BLANK_CELL = -1;
    /**
     * Returned as the view type for every position while paused, so the paused cells share one
     * type instead of one type per position.
     */
    private static final int PAUSED = -2;


    private CrosswordPuzzleViewModel model;
    private Context context;
    final private PositionTracker positionTracker;
    private boolean paused;
    private int highlightedBackground;
    private int focusedBackground;
    private int whiteBackground;
    private int standardTextColor;
    private int incorrectTextColor;
    private boolean jumpToNextEnabled = true;
    /**
     * True after a click on a square that already held a letter; while set, moveForward and
     * moveBackward skip the empty-square search so filled letters can be typed over in order.
     * onClueChange clears it when skipping is enabled.
     */
    private boolean typeover = false;
    /**
     * Set only around the click handler's setCurrentClue call, so onClueChange keeps the clicked
     * square instead of jumping to the start of the clue.
     */
    private boolean maintainPosition = false;
    private boolean skipFilledSquares = false;
    private int cellSize = -1;
    /**
     * Shared by all holders: onTextChanged sets it when an edit inserted nothing, and
     * afterTextChanged reads it to step back instead of forward.
     */
    private boolean deleting = false;
    private boolean showMistakesEnabled = false;

    public CrosswordAdapter(Context context, PositionTracker positionTracker,CrosswordPuzzleViewModel model, int cellSize) {
        this.context = context;
        this.positionTracker = positionTracker;
        this.model = model;
        // Saved letters hold one char per grid position, char i going to cell i. Each is replayed
        // with the same updateCompleteness and updateFill arguments afterTextChanged passes for a
        // cell that was wrong and empty, and the tracker is refreshed once after the loop.
        if(!GeneralUtilities.isNull(PreferencesManager.getCrossWordInput(context, model.title))) {
            String userInput = PreferencesManager.getCrossWordInput(context, model.title);
            for(int i=0; i<userInput.length(); i++) {
                model.getCellDataAtPosition(i).setUserInput(userInput.charAt(i));
                model.updateCompleteness(false, i);
                model.updateFill(true,i);
            }
            positionTracker.updateCompleteness();
        }
        // Cheat marks are restored the same way, char i to cell i, whether or not letters were
        // saved.
        if(!GeneralUtilities.isNull(PreferencesManager.getCrossWordCheatedInput(context, model.title))) {
            String cheatedInput = PreferencesManager.getCrossWordCheatedInput(context, model.title);
            for(int i=0; i<cheatedInput.length(); i++) {
                model.getCellDataAtPosition(i).restoreCellCheatState(cheatedInput.charAt(i));
            }
        }
        this.cellSize = cellSize;

        highlightedBackground = ContextCompat.getColor(context, R.color.focused_grouped_highlight_color);
        focusedBackground = ContextCompat.getColor(context, R.color.focused_highlight_color);
        whiteBackground = ContextCompat.getColor(context, R.color.white);
        standardTextColor = ContextCompat.getColor(context, R.color.black);
        incorrectTextColor = ContextCompat.getColor(context, R.color.text_red_light);
        // From here on, every clue change in the model reaches onClueChange.
        model.addClueChangeObserver(this);
        showMistakesEnabled = PreferencesManager.getShowMistakesEnabled(context);
    }


    public void pause() {
        paused = true;
        // The second argument is an item count: every cell is refreshed.
        notifyItemRangeChanged(0, model.size);
    }

    public void resume() {
        paused = false;
        notifyItemRangeChanged(0, model.size);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View cluePuzzleCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crossword_grid_item, viewGroup, false);
        //dynamicaly assign the width because it must be a square.
        ViewGroup.LayoutParams params = cluePuzzleCell.getLayoutParams();
        params.width = cellSize;
        params.height = cellSize;
        cluePuzzleCell.setLayoutParams(params);
        cluePuzzleCell.findViewById(R.id.clue_letter).setPadding(0,0,0,0);
        return new CrosswordGridItemViewHolder(cluePuzzleCell);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CrosswordAdapter.CrosswordGridItemViewHolder holder = (CrosswordGridItemViewHolder) viewHolder;
        // Stays true for the whole bind so the clear and append below are ignored by the text
        // watcher instead of being stored as input and moving the cursor.
        holder.isOnbind = true;
        CrosswordCellDataModel cellDataModel = model.getCellDataAtPosition(position);
        // null marks an empty cell, so the field is cleared and nothing is appended.
        String selectedAlphabet = model.isCellEmpty(position) ? null : String.valueOf(cellDataModel.getUserInput());
        if (paused) {
            holder.itemNumber.setText("");
            holder.gridItemView.setBackgroundColor(Color.WHITE);
            holder.gridItemView.setTag(0);
            holder.clueGuess.getText().clear();
        } else if (model.layoutArray[position]) {
            holder.itemNumber.setText(model.cluesAtPositions.get(position, ""));

            holder.gridItemView.setTag(0);

            // Squares of the current clue are tinted, and the highlighted square itself gets the
            // stronger focus colour.
            if (model.currentClue.indexOf(position) > -1) {
                holder.gridItemView.setBackgroundColor(model.currentHighlightPosition == position ? focusedBackground : highlightedBackground);
            } else {
                holder.gridItemView.setBackgroundColor(whiteBackground);
            }
            // Red text needs a wrong answer plus either the global show-mistakes setting or a
            // check of this cell.
            if (showMistakesEnabled || cellDataModel.isCheckedForError() ) {
                if (cellDataModel.isAnswerWrong()) {
                    holder.clueGuess.setTextColor(incorrectTextColor);
                } else {
                    holder.clueGuess.setTextColor(standardTextColor);
                }
            } else {
                holder.clueGuess.setTextColor(standardTextColor);
            }
            holder.clueGuess.getText().clear();
            if(selectedAlphabet != null) {
                holder.clueGuess.getText().append(selectedAlphabet);
            }

            if (cellDataModel.isCellCheated()) {
                holder.cheaterMark.setVisibility(View.VISIBLE);
            } else {
                holder.cheaterMark.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time because the listener outlives the bind; NO_POSITION means
                    // the holder has no current position, so the tap is ignored.
                    int clickedPosition = viewHolder.getAdapterPosition();
                    if(clickedPosition == RecyclerView.NO_POSITION) { return; }
                    // Clicking the already highlighted square flips direction: with a down clue
                    // current it takes the across clue at that square, otherwise the down clue.
                    // Clicking any other square keeps the current direction.
                    Clue cluePair = model.currentHighlightPosition == clickedPosition?
                            model.currentClue.isDown() ?model.positionAcrossClues[clickedPosition]:model.positionDownClues[clickedPosition]
                            :model.currentClue.isDown()?model.positionDownClues[clickedPosition]:model.positionAcrossClues[clickedPosition];
                    if (model.currentHighlightPosition != clickedPosition) {
                        int oldPosition = model.currentHighlightPosition;
                        model.currentHighlightPosition = clickedPosition;
                        // Both the old and the new square are rebound so the focus colour moves.
                        notifyItemChanged(oldPosition);
                        notifyItemChanged(clickedPosition);
                        typeover = !model.isCellEmpty(model.currentHighlightPosition);

                    }
                    maintainPosition = true;
                    model.setCurrentClue(cluePair);
                    maintainPosition = false;
                    view.requestFocus();
                }
            });
        } else {
            holder.itemNumber.setText("");
            holder.gridItemView.setBackgroundColor(ContextCompat.getColor(context, R.color.blank_cell));
            holder.gridItemView.setClickable(false);
            holder.clueGuess.setEnabled(false);
            holder.clueGuess.setFocusable(false);
            holder.gridItemView.setTag(-1);
        }
        // The highlighted square takes input focus; a view not yet in the window cannot, so the
        // request is deferred to onViewAttachedToWindow.
        if (position == model.currentHighlightPosition) {
            if (holder.clueGuess.isAttachedToWindow()) {
                holder.clueGuess.requestFocus();
            } else {
                holder.focusOnAttach = true;
            }
        }
        holder.isOnbind =false;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        CrosswordGridItemViewHolder holder = (CrosswordGridItemViewHolder) viewHolder;
        super.onViewAttachedToWindow(holder);
        // Completes a focus deferred by onBindViewHolder and asks for the soft keyboard
        // implicitly.
        if (holder.focusOnAttach) {
            holder.focusOnAttach = false;
            holder.clueGuess.requestFocus();
            InputMethodManager keyboard = (InputMethodManager)
                    holder.clueGuess.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.showSoftInput(holder.clueGuess, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public int getItemCount() {
        return model.layoutArray.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only ever rebound to the square it
        // was created for.
        return paused ? PAUSED : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClueChange(Clue oldCluePair, Clue newCluePair) {
        // For clue changes not started by a cell click, the cursor goes to the clue's first
        // square, or with skipping on to its first empty one, falling back to the first square
        // when every square is filled.
        if (!maintainPosition) {
            int nextPosition = 0;
            if (skipFilledSquares) {
                typeover = false;
                nextPosition = model.findNextEmpty(0, newCluePair.getPositions());
                if (nextPosition == -1) {
                    nextPosition = 0;
                }
            }
            positionTracker.advancePosition(newCluePair.getPositions()[nextPosition]);
        }
    }

    public void setShowMistakesEnabled(boolean showMistakesEnabled) {
        this.showMistakesEnabled = showMistakesEnabled;
        // Every cell is rebound so text colours follow the new setting.
        notifyItemRangeChanged(0, model.size);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setJumpToNextEnabled(boolean jumpToNextEnabled) {
        this.jumpToNextEnabled = jumpToNextEnabled;
    }

    public void skipFilledSquaresEnabled(boolean enabled) {
        skipFilledSquares = enabled;
    }

    private class CrosswordGridItemViewHolder extends RecyclerView.ViewHolder implements TextWatcher, TextView.OnEditorActionListener, CustomEditText.KeyPadListener {
        TextView itemNumber;
        CustomEditText clueGuess;
        View cheaterMark;
        View gridItemView;
        boolean isOnbind;
        boolean focusOnAttach;

        CrosswordGridItemViewHolder(View itemView) {
            super(itemView);
            itemNumber = itemView.findViewById(R.id.clue_number);
            clueGuess = itemView.findViewById(R.id.clue_letter);
            cheaterMark = itemView.findViewById(R.id.clue_cell_cheater_mark);
            gridItemView = itemView;
            clueGuess.addTextChangedListener(this);
            clueGuess.setOnEditorActionListener(this);
            clueGuess.setKeyPadListener(this);
            isOnbind = false;
        }

        @Override
        public void onRightArrowClick() {
            //keyboard arrow was clicked, go to next cell
            moveForward(model.currentClue.indexOf(model.currentHighlightPosition));
        }

        @Override
        public void onLeftArrowClick() {
            //keyboard arrow was clicked, go to previous cell
            moveBackward(model.currentClue.indexOf(model.currentHighlightPosition));
        }

        @Override
        public void onDeleteInEmptyText() {
            // Backspace in an empty field steps to the previous square of the clue, or from the
            // clue's first square to the last square of the previous clue; the
            // currentHighlightPosition > 0 check stops grid square 0 from wrapping.
            if(isOnbind) {
                return;
            }
            if (model.isCellEmpty(model.currentHighlightPosition)) {
                int currentItemPosition = model.currentClue.indexOf(model.currentHighlightPosition);
                if (currentItemPosition > 0) {
                    deleting = true;
                    positionTracker.advancePosition(model.currentClue.getPositions()[currentItemPosition - 1]);
                } else if (jumpToNextEnabled && model.currentHighlightPosition > 0) {
                    model.setCurrentClue(model.currentClue.getPreviousClue());
                    int[] positions = model.currentClue.getPositions();
                    // setCurrentClue may already have moved the cursor to the new clue's start
                    // through onClueChange; this call moves it on to the clue's last square.
                    positionTracker.advancePosition(positions[positions.length - 1]);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(isOnbind) {
                return;
            }
            // count is the number of inserted chars, so zero means text was only removed.
            deleting = count == 0;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getAdapterPosition() >= 0 && !isOnbind) {
                String text = s.toString();
                // Typing into a field that already holds a letter gives two chars; the first is
                // dropped and setText re-enters this method with the rest.
                if (text.length() > 1) {
                    clueGuess.setText(s.subSequence(1,text.length()));
                } else {

                    // Sampled before the new letter is stored so the completeness and fill updates
                    // can compare old and new state.
                    boolean wasCorrect = !model.getCellDataAtCurrentPosition().isAnswerWrong();
                    boolean wasEmpty = model.isCellEmpty(model.currentHighlightPosition);
                    char textChar = GeneralUtilities.isNull(text)? 0 :text.charAt(0);
                    model.getCellDataAtCurrentPosition().setUserInput(textChar);
                    model.updateCompleteness(wasCorrect, model.currentHighlightPosition);
                    model.updateFill(wasEmpty,model.currentHighlightPosition);
                    positionTracker.updateCompleteness();
                    int currentItemPosition = model.currentClue.indexOf(model.currentHighlightPosition);
                    if (!deleting) {
                        moveForward(currentItemPosition);
                    } else {
                        // After a deletion the cursor steps back one square in the clue, clamped
                        // at the first square.
                        currentItemPosition--;
                        if(currentItemPosition < 0) {
                            currentItemPosition = 0;
                        }
                        positionTracker.advancePosition(model.currentClue.getPositions()[currentItemPosition]);
                    }
                }
            }
        }

        /**
         * Without skipping the next square is just the next index, rolling over to the next clue's
         * first square at the end when jumping is on; e.g. at index 4 of a 5-square clue, 5 is
         * past the end, so the next clue is chosen at 0. With skipping it searches this clue, then
         * following clues, for an empty square, and retries the current clue from its start after
         * a full cycle. A clue switch leaves cursor placement to onClueChange; an index still past
         * the end moves nothing.
         */
        private void moveForward(int currentItemPosition) {
            boolean found = true;
            int nextPosition = currentItemPosition + 1;
            Clue workingPair = model.currentClue;
            if(skipFilledSquares && !typeover) {
                int searchStart = nextPosition;
                while (true) {
                    int testPosition = model.findNextEmpty(searchStart, workingPair.getPositions());
                    if (testPosition != -1) {
                        nextPosition = testPosition;
                        break;
                    }
                    if (jumpToNextEnabled) {
                        workingPair = workingPair.getNextClue();
                        // getNextClue coming back to the starting clue ends the search with found
                        // false.
                        if (workingPair != model.currentClue) {
                            searchStart = 0;
                            continue;
                        }
                    }
                    found = false;
                    break;
                }
                if (jumpToNextEnabled && workingPair == model.currentClue && !found) {
                    // wrapped around to the current clue, look for an empty cell from its start
                    int testPosition = model.findNextEmpty(0, workingPair.getPositions());
                    if (testPosition != -1) {
                        nextPosition = testPosition;
                    } else if(nextPosition == workingPair.getPositions().length) {
                        workingPair = workingPair.getNextClue();
                        nextPosition = 0;
                    }
                }
            } else if(jumpToNextEnabled && nextPosition >= workingPair.getPositions().length) {
                workingPair = workingPair.getNextClue();
                nextPosition = 0;
            }
            if(nextPosition < workingPair.getPositions().length && workingPair != model.currentClue) {
                model.setCurrentClue(workingPair);
            } else if(nextPosition < workingPair.getPositions().length){
                positionTracker.advancePosition(model.currentClue.getPositions()[nextPosition]);
            }
        }

        /**
         * Mirrors moveForward towards earlier squares, searching earlier clues from their last
         * square. After a clue switch it also moves the tracker itself, reading previousPosition
         * from the model's current clue after setCurrentClue, so the cursor lands on the found
         * square rather than where onClueChange put it.
         */
        private void moveBackward(int currentItemPosition) {
            int previousPosition = currentItemPosition - 1;
            Clue workingPair = model.currentClue;
            if(skipFilledSquares && !typeover) {
                // -2 keeps the first search from wrapping to the end of the current clue
                int searchPosition = previousPosition == -1 ? -2 : previousPosition;
                boolean found = false;
                while (true) {
                    // -1 here means the last search failed and workingPair moved to an earlier
                    // clue, so the search restarts at that clue's last index.
                    if(searchPosition == -1) {
                        searchPosition = workingPair.getPositions().length-1;
                    }
                    searchPosition = model.findPreviousEmpty(searchPosition, workingPair.getPositions());
                    if (searchPosition != -1) {
                        previousPosition = searchPosition;
                        found = true;
                    } else if(jumpToNextEnabled) {
                        workingPair = workingPair.getPreviousClue();
                        if (workingPair != model.currentClue) {
                            continue;
                        }
                    }
                    if (jumpToNextEnabled && workingPair == model.currentClue && !found) {
                        int newPosition = model.findPreviousEmpty(workingPair.getPositions().length - 1,workingPair.getPositions());

                        if(newPosition != -1) {
                            previousPosition = newPosition;
                        } else if(previousPosition == -1) {
                            // No empty square and the cursor was at index 0, so fall back to the
                            // previous clue's last square.
                            workingPair = workingPair.getPreviousClue();
                            previousPosition = workingPair.getPositions().length -1;
                        }

                    }
                    break;
                }
            } else if(jumpToNextEnabled && previousPosition < 0) {
                workingPair = workingPair.getPreviousClue();
                previousPosition = workingPair.getPositions().length -1;
            }
            if(previousPosition >= 0 && workingPair != model.currentClue) {
                model.setCurrentClue(workingPair);
            }
            if(previousPosition >=0){
                positionTracker.advancePosition(model.currentClue.getPositions()[previousPosition]);
            }
        }



        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard's Next action jumps to the next clue and is consumed even when jumping
            // is off, so the default focus move never runs.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (jumpToNextEnabled) {
                    model.setCurrentClue(model.currentClue.getNextClue());
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Implemented by the host: advancePosition receives a grid index taken from a clue's
     * positions, and updateCompleteness is called after the model's completeness and fill change.
     */
    public interface PositionTracker {
        void advancePosition(int position);
        void updateCompleteness();
    }
}
