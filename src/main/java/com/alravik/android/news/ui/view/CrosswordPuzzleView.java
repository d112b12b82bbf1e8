/*
 * Hosts a crossword screen: a grid of letter cells, the current clue bar, optional across and down
 * clue lists, and a play timer, all driven by one shared puzzle model. setData wires the model,
 * adapters and timer and must run before most other calls. The view observes clue changes from the
 * model and keeps the grid, clue bar and lists in step with them. The grid adapter reports cursor
 * moves and completeness back through the tracker callbacks. Typed letters, cheat states and
 * elapsed seconds are written to preferences on pause and destroy, and the current clue and
 * highlight survive recreation through a Bundle.
 */
package com.alravik.android.news.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.crosswords.entities.Clue;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.CrosswordAdapter;
import com.alravik.android.news.adapter.CrosswordClueAdapter;
import com.alravik.android.news.ui.activity.ActivityCrosswords;
import com.alravik.android.news.ui.view.model.CrosswordCellDataModel;
import com.alravik.android.news.ui.view.model.CrosswordPuzzleViewModel;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.Html;
import com.alravik.android.news.utils.PreferencesManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Receives cursor moves and completeness checks from the grid adapter as a position tracker, and
 * redraws clue cells when the model's current clue changes.
 */
public class CrosswordPuzzleView extends FrameLayout implements CrosswordAdapter.PositionTracker, CrosswordPuzzleViewModel.ClueChangeObserver {

    /**
     * Shown beside the clue number in the clue bar for across clues; downArrow below is shown for
     * down clues.
     */
    private static final Spanned acrossArrow = Html.fromHtml("&#8594;", 0);
    private static final Spanned downArrow = Html.fromHtml("&#8595;", 0);
    /**
     * Largest movement in pixels, on each axis, between finger down and up that still counts as a
     * tap on a grid cell.
     */
    private static final float CLICK_SLOP = 30.0f;
    private static int CELL_SPACING_DP = 1;

    /**
     * Both maps are taken from the model in setData and are used to turn a clue into a list row
     * index and back.
     */
    private SparseArray<Clue> acrossClueMap;
    private SparseArray<Clue> downClueMap;
    private RecyclerView acrossClues;
    private RecyclerView downClues;
    private RecyclerView crosswordPuzzle;
    private TextView clueNumberText;
    private TextView clueArrowText;
    private TextView currentClueText;
    private ImageView backArrow;
    private ImageView forwardArrow;
    private ImageView startPauseButton;
    private TextView timer;
    /**
     * Created fresh by each setData, so it is null until a puzzle is loaded; the lifecycle methods
     * check for that.
     */
    private CrosswordTimer crosswordTimer;
    private CrosswordPuzzleViewModel model;
    private CrosswordsItemDecoration itemDecoration;
    private GridLayoutManager manager;
    private CrosswordAdapter crosswordAdapter;
    /**
     * Titles of puzzles that already have saved input, loaded once in init and extended by
     * saveInput.
     */
    private List<String> inProgressPuzzles;
    /**
     * Shared by the outer view and CrosswordTimer; true while a tick is scheduled.
     */
    private boolean isRunning = false;
    /**
     * When true, CrosswordTimer.start does nothing, so the clock cannot restart on a solved grid.
     */
    private boolean puzzleComplete = false;
    /**
     * While true, onResume returns at once, so coming back to the app does not restart a game the
     * user paused.
     */
    private boolean pauseDialogShowing = false;
    /**
     * Elapsed play time in whole seconds, loaded per title in setData and saved by
     * CrosswordTimer.stop.
     */
    private long currentTime;
    private Handler handler = new Handler();
    private String title;
    /**
     * True only on tablets, where the two clue lists exist and should scroll with the current
     * clue.
     */
    private boolean clueListsVisible;

    public CrosswordPuzzleView(@NonNull Context context) {
        super(context);
        init();
    }

    public CrosswordPuzzleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrosswordPuzzleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this frame and looks up the child views; nothing here depends on a
     * puzzle, so setData must still be called before the view is usable.
     */
    public void init() {
        inflate(getContext(), R.layout.crossword_puzzle_view, this);

        acrossClues = findViewById(R.id.across_clues);
        downClues = findViewById(R.id.down_clues);
        crosswordPuzzle = findViewById(R.id.cross_puzzle);
        clueNumberText = findViewById(R.id.clue_number);
        clueArrowText = findViewById(R.id.orientation_arrow);
        currentClueText = findViewById(R.id.current_clue);
        backArrow = findViewById(R.id.back_arrow);
        forwardArrow = findViewById(R.id.forward_arrow);
        timer = findViewById(R.id.time_elapsed);
        startPauseButton = findViewById(R.id.start_pause);

        // Built once here and attached to the grid in setData; recreateRecyclerView removes it
        // before setData adds it again.
        itemDecoration = new CrosswordsItemDecoration(getContext(), CELL_SPACING_DP, 15);
        inProgressPuzzles = PreferencesManager.getInProgressPuzzles(getContext());
        // Item animations are turned off so the many notifyItemChanged calls in this class redraw
        // cells at once.
        crosswordPuzzle.setHasFixedSize(true);
        crosswordPuzzle.setItemAnimator(null);
        // Treats a touch that barely moved between down and up as a click on the cell under it.
        crosswordPuzzle.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Where the last finger down landed and the cell under it, kept between the down event
            // and the matching up event.
            float oldX, oldY;
            View cell;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    oldX = motionEvent.getX();
                    oldY = motionEvent.getY();
                    cell = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                }
                // Example: down at (100, 200) and up at (120, 210) moves 20 and 10 pixels, both
                // under 30, so the cell is clicked; an up at (140, 200) moves 40 and counts as a
                // scroll. Events outside a cell leave cell null and click nothing.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && cell != null
                        && Math.abs(motionEvent.getX() - oldX) < CLICK_SLOP && Math.abs(motionEvent.getY() - oldY) < CLICK_SLOP) {
                    cell.performClick();
                }
                // Never intercepts, so the RecyclerView still scrolls and flings as usual while
                // taps are detected on the side.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });
    }

    /**
     * Saves input, marks this puzzle as the most recent one and stops the timer, which also stores
     * the elapsed seconds; nothing is saved if no puzzle was loaded.
     */
    public void onDestroy() {
        if (title != null) {
            saveInput(title);
            PreferencesManager.setRecentCrosswordPuzzle(getContext(), title);
        }
        if (crosswordTimer != null) {
            crosswordTimer.stop();
        }
    }

    /**
     * The adapter is paused here only while the pause dialog is up. Otherwise only input and time
     * are saved and the timer stops.
     */
    public void onPause() {
        if (crosswordAdapter != null && pauseDialogShowing) {
            crosswordAdapter.pause();
        }
        if (title != null) {
            saveInput(title);
            PreferencesManager.setRecentCrosswordPuzzle(getContext(), title);
        }
        if (crosswordTimer != null) {
            crosswordTimer.stop();
        }
    }

    /**
     * Resumes the timer and adapter. start returns early when the clock already runs or the puzzle
     * is solved, so repeated calls are harmless.
     */
    public void onResume() {
        if (pauseDialogShowing) return;
        if (crosswordTimer != null) {
            crosswordTimer.start();
        }
        if (crosswordAdapter != null) {
            crosswordAdapter.resume();
        }
    }

    /**
     * Detaches the decoration and adapter from the grid so a later setData can attach them again.
     * The old adapter is still told that all model.size cells changed.
     */
    public void recreateRecyclerView() {
        crosswordPuzzle.removeItemDecoration(itemDecoration);
        crosswordPuzzle.setAdapter(null);
        if (crosswordAdapter != null) {
            crosswordAdapter.notifyItemRangeChanged(0, model.size);
        }
    }

    /**
     * Loads a puzzle: sets up clue lists, grid, clue bar, timer and saved settings, then starts
     * the clock through onResume. The grid's layout manager and adapter are attached before the
     * first clue is set, because clue changes scroll and redraw the grid.
     */
    public void setData(CrosswordPuzzleViewModel model) {
        this.model = model;
        this.acrossClueMap = model.acrossClueMap;
        this.downClueMap = model.downClueMap;
        title = model.title;
        puzzleComplete = false;
        // Registers this view as a clue change observer, so onClueChange runs whenever the model's
        // current clue is replaced.
        this.model.addClueChangeObserver(this);
        // Back and forward walk the clue chain through the model, so the observer callback updates
        // the grid and clue bar.
        backArrow.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { CrosswordPuzzleView.this.model.setCurrentClue(CrosswordPuzzleView.this.model.currentClue.getPreviousClue()); } });
        forwardArrow.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { CrosswordPuzzleView.this.model.setCurrentClue(CrosswordPuzzleView.this.model.currentClue.getNextClue()); } });

        // Only tablets show the two clue lists, each backed by the same map the model holds.
        if (getResources().getBoolean(R.bool.isTablet)) {
            findViewById(R.id.clues).setVisibility(View.VISIBLE);
            clueListsVisible = true;
            acrossClues.setLayoutManager(new LinearLayoutManager(getContext()));
            acrossClues.setAdapter(new CrosswordClueAdapter(model.acrossClueMap, getContext(), this.model));
            downClues.setLayoutManager(new LinearLayoutManager(getContext()));
            downClues.setAdapter(new CrosswordClueAdapter(model.downClueMap, getContext(), this.model));
        } else {
            findViewById(R.id.clues).setVisibility(View.GONE);
            clueListsVisible = false;
        }

        //Keeps the recycler view from scrolling when a user is typing.
        manager = new GridLayoutManager(getContext(), this.model.width) {
            @Override
            public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate) {
                return false;
            }
            @Override
            public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }
        };
        // The grid takes the full screen width on phones, half of it on tablets in landscape and
        // about two thirds on tablets in portrait.
        float gridWidthFraction = 1.0f;
        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
            gridWidthFraction = 0.5f;
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridWidthFraction = .666f;
            }
        }
        // Each cell gets an equal share of that width, less the spacing between cells. Example:
        // 1080 pixels wide, fraction 1.0, 15 columns and spacing that converts to 3 pixels gives
        // 1080 / 15 - 3 = 69 pixels per cell.
        int tilePixels = (int) (getContext().getResources().getDisplayMetrics().widthPixels * gridWidthFraction / this.model.width - FrontUtils.dpToPx(getContext(), CELL_SPACING_DP));

        crosswordAdapter = new CrosswordAdapter(getContext(), this, model, tilePixels);
        crosswordPuzzle.setLayoutManager(manager);
        crosswordPuzzle.addItemDecoration(itemDecoration);
        crosswordPuzzle.setAdapter(crosswordAdapter);

        // Starts on the across clue with the lowest number, since SparseArray keeps its keys
        // sorted.
        this.model.setCurrentClue(model.acrossClueMap.valueAt(0));
        setClueText(this.model.currentClue);
        crosswordTimer = new CrosswordTimer();

        // Restores the stored seconds for this title so the clock continues where it stopped.
        currentTime = PreferencesManager.getPuzzleTimer(getContext(), title);
        long millis = currentTime * 1000;
        // Splits seconds into hours, minutes and seconds. Example: 3725 seconds gives 1 hour, 62 -
        // 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as 01:02:05.
        String hms = String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        timer.setText(hms);
        if (PreferencesManager.getTimerEnabled(getContext())) {
            hideTimer(false);
        } else {
            hideTimer(true);
        }
        // Pausing stops the clock, pauses the adapter and shows a dialog that cannot be cancelled.
        // Only its Resume button closes it.
        startPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                crosswordTimer.stop();
                crosswordAdapter.pause();
                // Set before the dialog shows, so a trip to the background while it is open
                // neither restarts the clock nor skips the adapter pause.
                pauseDialogShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder.setTitle("Paused");
                builder.setMessage("You have paused the game.");
                builder.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The flag is cleared before onResume so that onResume does not return early.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        pauseDialogShowing = false;
                        onResume();
                    }
                });
                builder.create().show();
            }
        });
        // These settings are applied after the adapter exists. showMistakesEnabled has no null
        // check and needs it.
        showMistakesEnabled(PreferencesManager.getShowMistakesEnabled(getContext()));
        skipSquaresEnabled(PreferencesManager.getSkipEnabled(getContext()));
        setAutoAdvance(PreferencesManager.getJumpToNextEnabled(getContext()));

        // Starts the clock unless the puzzle is already marked complete.
        onResume();
    }

    /**
     * Fills the clue bar with the number, direction symbol and clue text. A null clue leaves the
     * bar as it was.
     */
    private void setClueText(Clue clue) {
        if (clue != null) {
            clueNumberText.setText(String.valueOf(clue.getClueNumber()));
            clueArrowText.setText(clue.isDown() ? downArrow : acrossArrow);
            currentClueText.setText(clue.getClue());
        }
    }

    /**
     * Moves the cursor to position and redraws every cell from the old cursor to the new one.
     * Example: moving from 3 to 7, or from 7 to 3, refreshes the 5 cells 3 to 7.
     */
    @Override
    public void advancePosition(int position) {
        int previousHighlightPosition = model.currentHighlightPosition;
        model.currentHighlightPosition = position;
        int size = Math.abs(position - previousHighlightPosition) + 1;
        int start = Math.min(previousHighlightPosition, position);

        crosswordPuzzle.getAdapter().notifyItemRangeChanged(start, size);
        scrollIntoView(model.currentClue, position);
        // The cell view exists only if it is laid out now. Off-screen cells get no focus.
        View view = manager.findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Called by the adapter after input changes, and here after solving a letter or word.
     */
    @Override
    public void updateCompleteness() {
        if (model.isComplete()) puzzleComplete();
        else puzzleNotComplete();
    }

    /**
     * Stops the clock, shows the congratulation dialog and hides the pause button. The dialog and
     * feedback flag only happen once a timer exists, that is after setData.
     */
    public void puzzleComplete() {
        puzzleComplete = true;
        if (crosswordTimer != null) {
            crosswordTimer.stop();
            showCongratulations();
            // Users who have not yet rated or left feedback get a flag set in the feedback model
            // after finishing.
            if (!PreferencesManager.hasRatedOrLeftFeedback(getContext())) {
                EnhancedFeedbackViewModel.setCompletedFeedbackOverrideTask(true);
            }
        }
        if (startPauseButton != null) {
            startPauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is cleared before start, because start refuses to run while puzzleComplete is true.
     * A grid that is full but wrong also gets a toast.
     */
    public void puzzleNotComplete() {
        puzzleComplete = false;
        if (crosswordTimer != null) {
            crosswordTimer.start();
        }
        // The pause button comes back only when the timer setting is on, matching hideTimer.
        if (startPauseButton != null && PreferencesManager.getTimerEnabled(getContext())) {
            startPauseButton.setVisibility(View.VISIBLE);
        }
        if (model.isFull()) {
            showAlmost();
        }
    }

    private void showCongratulations() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.crossword_congrats);
        dialog.show();
    }

    private void showAlmost() {
        Toast toast = Toast.makeText(getContext(), R.string.finished_with_errors_message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public String getCurrentPuzzleTitle() {
        return title;
    }

    /**
     * Writes one character per grid cell to preferences: the typed letter, or a space for an empty
     * cell ('\0'), so each position in the string matches a cell. A second string holds each
     * cell's cheat state in the same order.
     */
    public void saveInput(String title) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        if (model != null) {
            for (int i = 0; i < model.getCellData().length; i++) {
                CrosswordCellDataModel cell = model.getCellData()[i];
                // Slots past a grid smaller than 15 x 15 are null and end the saved input.
                if (cell == null) {
                    break;
                }
                if (cell.getUserInput() == '\0') {
                    sb.append(' ');
                } else {
                    sb.append(cell.getUserInput());
                }
                // The cheat state is appended as text right after the letter, so both strings stay
                // the same length.
                sb2.append(cell.getCellCheatState());
            }
        }
        PreferencesManager.setCrosswordUserInput(getContext(), title, sb.toString());
        PreferencesManager.setCrosswordCheatedUserInput(getContext(), title, sb2.toString());

        // Each title is added to the in-progress list only once.
        if (!inProgressPuzzles.contains(title)) {
            newInProgressPuzzle(title);
        }
    }

    private void newInProgressPuzzle(String title) {
        inProgressPuzzles.add(title);
        PreferencesManager.setInProgressPuzzles(getContext(), inProgressPuzzles);
    }

    /**
     * Counts whole seconds on the main thread by reposting one Runnable every 1000 ms. It shares
     * isRunning, puzzleComplete and currentTime with the outer view.
     */
    public class CrosswordTimer {

        private Handler handler;
        private Runnable timerRunnable;

        /**
         * The handler field is always null when the constructor runs, so each timer gets its own
         * main-looper handler and tick.
         */
        public CrosswordTimer() {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
                timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        currentTime += 1;
                        long millis = currentTime * 1000;
                        String hms = String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                        timer.setText(hms);
                        // The tick reschedules itself only while running. After stop clears
                        // isRunning, any pending tick is removed and no new one is posted.
                        if (isRunning) {
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
            }
        }

        /**
         * The isRunning guard keeps a second start from posting a second Runnable, which would
         * count two seconds for each real one.
         */
        public void start() {
            if (!isRunning && !puzzleComplete) {
                isRunning = true;
                handler.postDelayed(timerRunnable, 1000);
            }
        }

        /**
         * Removing callbacks first keeps a queued tick from adding a second after the stop. The
         * elapsed seconds are then saved under the current title.
         */
        public void stop() {
            handler.removeCallbacks(timerRunnable);
            isRunning = false;
            PreferencesManager.setPuzzleTimer(getContext().getApplicationContext(), title, currentTime);
        }
    }

    /**
     * Checks only the cursor cell and redraws just that cell.
     */
    public void checkLetter() {
        model.checkCurrentCell();
        crosswordPuzzle.getAdapter().notifyItemChanged(model.currentHighlightPosition);
    }

    /**
     * Checks every cell of the current clue and redraws those cells.
     */
    public void checkWord() {
        model.checkCurrentClue();
        notifyClue(model.currentClue);
    }

    /**
     * Checks the whole grid and redraws all model.size cells.
     */
    public void checkPuzzle() {
        model.checkPuzzle();
        crosswordPuzzle.getAdapter().notifyItemRangeChanged(0, model.size);
    }

    /**
     * After filling one cell, the completeness check may finish or unfinish the puzzle before the
     * cell is redrawn.
     */
    public void solveLetter() {
        model.solveCurrentCell();
        updateCompleteness();
        crosswordPuzzle.getAdapter().notifyItemChanged(model.currentHighlightPosition);
    }

    public void solveWord() {
        model.solveCurrentClue();
        updateCompleteness();
        notifyClue(model.currentClue);
    }

    /**
     * A solved grid is complete by definition, so puzzleComplete is called directly rather than
     * updateCompleteness.
     */
    public void solvePuzzle() {
        model.solvePuzzle();
        puzzleComplete();
        crosswordPuzzle.getAdapter().notifyItemRangeChanged(0, model.size);
    }

    /**
     * Resets the clock to zero and saves that at once, then empties the grid. puzzleNotComplete
     * restarts the clock and shows the pause button again.
     */
    public void clearPuzzle() {
        currentTime = 0;
        PreferencesManager.setPuzzleTimer(getContext().getApplicationContext(), title, currentTime);
        model.clearPuzzle();
        puzzleNotComplete();
        crosswordPuzzle.getAdapter().notifyItemRangeChanged(0, model.size);
    }

    /**
     * Passes the jump-to-next setting to the adapter. Unlike skipSquaresEnabled, it does not write
     * the setting back to preferences.
     */
    public void setAutoAdvance(boolean autoAdvance) {
        if (crosswordAdapter != null) {
            crosswordAdapter.setJumpToNextEnabled(autoAdvance);
        }
    }

    /**
     * Hides the clock and pause button with INVISIBLE rather than GONE, so the toolbar keeps its
     * layout. The timer itself keeps counting.
     */
    public void hideTimer(boolean hide) {
        if (hide) {
            timer.setVisibility(INVISIBLE);
            startPauseButton.setVisibility(INVISIBLE);
        } else {
            timer.setVisibility(VISIBLE);
            startPauseButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Needs the adapter that setData creates, so it must not be called before a puzzle is loaded.
     */
    public void showMistakesEnabled(boolean isMarked) {
        crosswordAdapter.setShowMistakesEnabled(isMarked);
    }

    /**
     * Updates the adapter and stores the choice in preferences. Before setData, neither happens.
     */
    public void skipSquaresEnabled(boolean skipFilledSquares) {
        if (crosswordAdapter != null) {
            if (skipFilledSquares) {
                crosswordAdapter.skipFilledSquaresEnabled(true);
            } else {
                crosswordAdapter.skipFilledSquaresEnabled(false);
            }
            PreferencesManager.setSkipEnabled(getContext(), skipFilledSquares);
        }
    }

    /**
     * Redraws the cells of the old and new clue, updates the clue bar and, on tablets, scrolls the
     * matching clue list. oldClue is null when called from restoreInstanceState.
     */
    @Override
    public void onClueChange(Clue oldClue, final Clue currentClue) {
        if (oldClue != null) {
            notifyClue(oldClue);
        }
        notifyClue(currentClue);
        // The grid scroll is posted to run later on the handler's thread instead of inside this
        // call, after the redraw requests above have been made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollIntoView(currentClue, model.currentHighlightPosition);
            }
        });
        setClueText(currentClue);
        // indexOfKey on the same map the clue list was built from turns the clue number into the
        // list row. Example: across keys 1, 4 and 9 put clue 9 at row 2.
        if (clueListsVisible) {
            if (currentClue.isDown()) {
                downClues.getLayoutManager().scrollToPosition(downClueMap.indexOfKey(currentClue.getClueNumber()));
            } else {
                acrossClues.getLayoutManager().scrollToPosition(acrossClueMap.indexOfKey(currentClue.getClueNumber()));
            }
        }
    }

    /**
     * Scrolls the grid so the cursor cell, and for down clues as much of the clue as fits, is
     * fully visible. It does nothing before the grid has laid out fully visible cells.
     */
    private void scrollIntoView(Clue clue, int position) {
        int firstCompletelyVisibleItemPosition = manager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
        if (firstCompletelyVisibleItemPosition == -1 || lastCompletelyVisibleItemPosition == -1) return;
        // Where the cursor sits inside the clue's cell list, used below to decide how far down to
        // scroll.
        int cellIndex = clue.indexOf(position);
        boolean currentlyOnScreen = position >= firstCompletelyVisibleItemPosition && position <= lastCompletelyVisibleItemPosition;
        // Orientation 0 is across (getCurrentClue maps 1 to Down). An across clue lies in one row,
        // so showing the cursor cell is enough.
        if (clue.getOrientation() == 0) {
            if (!currentlyOnScreen) {
                crosswordPuzzle.scrollToPosition(position);
            }
        } else {
            // Estimates visible rows by dividing the span of fully visible positions by 15.
            // Example: first 0 and last 149 gives 149 / 15 + 1 = 10 rows.
            int squaresOnScreen = (lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition) / 15 + 1;
            int clueSize = clue.getPositions().length;
            int topOfClue = clue.getPositions()[0];
            int bottomOfClue = clue.getPositions()[clueSize - 1];
            boolean isBottomOfClueOnScreen = bottomOfClue >= firstCompletelyVisibleItemPosition && bottomOfClue <= lastCompletelyVisibleItemPosition;
            if (!currentlyOnScreen || !isBottomOfClueOnScreen) {
                // A down clue that fits on screen is shown whole: scroll down to its last cell if
                // that is below the view, otherwise up to its first cell if that is above.
                if (clueSize <= squaresOnScreen) {
                    if (bottomOfClue > lastCompletelyVisibleItemPosition) {
                        manager.scrollToPosition(bottomOfClue);
                    } else if (topOfClue < firstCompletelyVisibleItemPosition){
                        manager.scrollToPosition(topOfClue);
                    }
                } else {
                    // A longer clue shows a screenful starting at the cursor. Example: 12 cells,
                    // cursor at index 1 and 10 rows: 12 - 1 = 11 > 10, so it scrolls to cell 1 +
                    // 10 - 1 = 10; with the cursor at index 5, 7 ≤ 10, so it scrolls to the last
                    // cell.
                    if (clueSize - cellIndex > squaresOnScreen) {
                        manager.scrollToPosition(clue.getPositions()[cellIndex + squaresOnScreen - 1]);
                    } else {
                        manager.scrollToPosition(bottomOfClue);
                    }
                }
            }
        }
    }

    /**
     * Redraws every cell of a clue. Down cells are spread one row apart, so each is notified
     * alone. Across cells are next to each other and use one range.
     */
    private void notifyClue(Clue clue) {
        int[] positions = clue.getPositions();
        if (clue.isDown()) {
            for (int position : positions) {
                crosswordPuzzle.getAdapter().notifyItemChanged(position);
            }
        } else {
            // Example: across cells 16 to 20 give a range starting at 16 with 20 - 16 + 1 = 5
            // items.
            crosswordPuzzle.getAdapter().notifyItemRangeChanged(positions[0], positions[positions.length - 1] - positions[0] + 1);
        }
    }

    /**
     * Returns the current clue as number and direction, for example "12 Down".
     */
    public String getCurrentClue() {
        String direction = model.currentClue.getOrientation() == 1 ? "Down" : "Across";
        return model.currentClue.getClueNumber() + " " + direction;
    }

    /**
     * Saves the paused state, the current clue as orientation plus its index in the matching map,
     * and the cursor position. It does nothing if no puzzle is loaded.
     */
    public void saveInstanceState(Bundle outState, boolean isStatefulSave) {
        if (model == null) {
            return;
        }
        outState.putBoolean(ActivityCrosswords.PAUSED, crosswordAdapter.isPaused());
        if (model.currentClue.isDown()) {
            outState.putInt(ActivityCrosswords.CURRENT_CROSSWORD_CLUE_ORIENTATION, 1);
            outState.putInt(ActivityCrosswords.CURRENT_CROSSWORD_CLUE_INDEX, model.downClueMap.indexOfValue(model.currentClue));
        } else {
            outState.putInt(ActivityCrosswords.CURRENT_CROSSWORD_CLUE_ORIENTATION, 0);
            outState.putInt(ActivityCrosswords.CURRENT_CROSSWORD_CLUE_INDEX, model.acrossClueMap.indexOfValue(model.currentClue));
        }
        outState.putInt(ActivityCrosswords.CURRENT_HIGHLIGHT_INDEX, model.currentHighlightPosition);
    }

    /**
     * Needs setData to have run, since it reads the clue maps and model. A saved pause reopens the
     * pause dialog before the current clue and cursor are restored.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        // The flag is set before onPause so the adapter is paused as well. A positive button with
        // a null listener still closes the dialog, and the dismiss listener then clears the flag
        // and resumes.
        if (savedInstanceState.getBoolean(ActivityCrosswords.PAUSED)) {
            pauseDialogShowing = true;
            onPause();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle("Paused");
            builder.setMessage("You have paused the game.");
            builder.setPositiveButton("Resume", null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    pauseDialogShowing = false;
                    onResume();
                }
            });
            builder.create().show();
        }
        // The stored orientation picks the map, and the stored index is read back with valueAt,
        // the reverse of the indexOfValue used when saving.
        if (savedInstanceState.getInt(ActivityCrosswords.CURRENT_CROSSWORD_CLUE_ORIENTATION) == 1) {
            model.currentClue = downClueMap.valueAt(savedInstanceState.getInt(ActivityCrosswords.CURRENT_CROSSWORD_CLUE_INDEX));
        } else {
            model.currentClue = acrossClueMap.valueAt(savedInstanceState.getInt(ActivityCrosswords.CURRENT_CROSSWORD_CLUE_INDEX));
        }
        model.currentHighlightPosition = savedInstanceState.getInt(ActivityCrosswords.CURRENT_HIGHLIGHT_INDEX);
        // Passing no old clue redraws only the restored clue, refreshes the clue bar and scrolls
        // the grid and clue list to it.
        onClueChange(null, model.currentClue);
    }
}
