/*
 * Shows the crossword screen. On create it requests the crossword set for the current date and
 * shows a progress bar until the response arrives. It then fills the puzzle view with the puzzle
 * whose title is stored as the most recent one, or else with the first date key. Loading goes
 * through a static listener that holds the activity weakly. The Bundle from onCreate is kept until
 * that response, because the puzzle view and the all-puzzles dialog can only be restored once data
 * exists. Toolbar buttons open the puzzle list, a settings dialog and a hint dialog whose chosen
 * tab lives in buttonType and in preferences. Lifecycle calls pause, resume and destroy the puzzle
 * view.
 */
package com.alravik.android.news.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.crosswords.entities.CrosswordPuzzle;
import com.alravik.android.content.news.crosswords.entities.CrosswordsAllGames;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.CrosswordDialogueAdapter;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.ui.presenters.CrosswordsPresenter;
import com.alravik.android.news.ui.view.CrosswordDialog;
import com.alravik.android.news.ui.view.CrosswordPuzzleView;
import com.alravik.android.news.ui.view.model.CrosswordPuzzleViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.StringUtilities;
import com.alravik.android.news.utils.UrlProducer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also serves as the ViewSwapListener for the all-puzzles dialog, so picking a date there calls
 * back into setView here.
 */
public class ActivityCrosswords extends BaseActivity implements CrosswordDialogueAdapter.ViewSwapListener {

        /**
         * Each Bundle key is prefixed with the canonical class name so it cannot collide with keys
         * written by the framework or other components into the same Bundle.
         */
        public static final String CURRENT_CROSSWORD_CLUE_INDEX = ActivityCrosswords.class.getCanonicalName()
                + ".CURRENT_CROSSWORD_CLUE_INDEX";

        public static final String CURRENT_CROSSWORD_CLUE_ORIENTATION = ActivityCrosswords.class.getCanonicalName()
                + ".CURRENT_CLUE_ORIENTATION";

        public static final String CURRENT_HIGHLIGHT_INDEX = ActivityCrosswords.class.getCanonicalName()
                + ".CURRENT_CLUE_HIGHLIGHT_INDEX";

        public static final String PAUSED = ActivityCrosswords.class.getCanonicalName() + ".PAUSED";

        /**
         * Saved flag telling whether the all-puzzles dialog was open, read back in
         * setCrossWordData to reopen it after data loads.
         */
        private static final String ALL_PUZZLES_SHOWING = ActivityCrosswords.class.getCanonicalName() + ".ALL_PUZZLES_SHOWING";

        /**
         * Saved value from the dialog's getCurrentState, passed to listSelected on restore, with 1
         * used when the key is absent.
         */
        private static final String ALL_PUZZLES_STATE = ActivityCrosswords.class.getCanonicalName() + ".ALL_PUZZLES_STATE";

        /**
         * The three CHECK values are the hint-tab codes held in buttonType and persisted as the
         * recent hint tab; the switch statements in the hint dialog map them back to tabs and
         * actions.
         */
        public static final int CHECK_LETTER_TYPE = 0;

        public static final int CHECK_WORD_TYPE = 1;

        public static final int CHECK_PUZZLE_TYPE = 2;

        public Map<String, String> solution;

        private ImageView puzzleStats;

        private ImageView hint;

        private ImageView settings;

        private TextView puzzleDate;

        private CrosswordPuzzleView crosswordContainer;

        private TextView title;

        private CrosswordDialog allPuzzlesDialog;

        /**
         * Copy of the response's date list; its first entry is the fallback puzzle when no
         * remembered title matches.
         */
        private ArrayList<String> keys;

        private CrosswordsPresenter presenter;

        /**
         * Full response kept so setView can look up any puzzle by its date key after the list
         * dialog reports a choice.
         */
        private CrosswordsAllGames puzzles;

        private List<String> games;

        private List<String> layout;

        /**
         * Shared between HintButtonSelectionListener, which sets it when a tab is chosen, and the
         * hint item listeners, which read it to decide between letter, word and puzzle actions.
         */
        private int buttonType;

        private ProgressBar progressBar;

        /**
         * Holds the onCreate Bundle until the asynchronous response arrives; the retrieval
         * listener passes it to setCrossWordData once and then clears it, so a later retry load
         * starts without stale state.
         */
        private Bundle tempSavedInstanceState;

        /**
         * Kept so onDestroy can cancel an unfinished load and the response never reaches a
         * destroyed screen.
         */
        private CancelableRequest request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_crosswords);
            AnalyticsUtility.trackGenericEvent("crosswords", getApplicationContext());
            // The presenter is only constructed here; nothing else in this class calls it.
            presenter = new CrosswordsPresenter();
            crosswordContainer = findViewById(R.id.cross_puzzle_container);
            title = findViewById(R.id.crossword_title);
            puzzleDate = findViewById(R.id.puzzle_date);
            hint = findViewById(R.id.hints);
            puzzleStats = findViewById(R.id.all_puzzles);
            settings = findViewById(R.id.settings);
            progressBar = findViewById(R.id.progress_bar);

            findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Created before any data loads so onResume and onSaveInstanceState can always query
            // isShowing, even while the request is still pending.
            allPuzzlesDialog = new CrosswordDialog(this);

            // The puzzle view is paused while the list dialog is open, so both dismissing and
            // cancelling resume it.
            allPuzzlesDialog.setOnDismissListener((new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    crosswordContainer.onResume();
                }
            }));

            allPuzzlesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    crosswordContainer.onResume();
                }
            });

            // Restoration is deferred: the saved state is applied only after the crossword data
            // exists.
            tempSavedInstanceState = savedInstanceState;
            loadCrosswordData();
        }

        private void loadCrosswordData() {
            progressBar.setVisibility(View.VISIBLE);
            // The current device date is formatted month-day-year with Locale.US, so the digits
            // stay ASCII whatever the user's locale, and that string selects the crossword set in
            // the produced URL.
            Date date = Calendar.getInstance().getTime();
            final String todayDate = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(date);
            // The listener gets a new weak wrapper each time, including on retry, and the returned
            // request replaces the stored one.
            request = UsatContent.loadCrosswords(UrlProducer.produceCrosswordsUrl(this, todayDate),
                    new CrosswordsRetrievalListener(this));
        }

        /**
         * Called once per successful load; it wires every toolbar action, since the puzzle list,
         * settings and hints all need the loaded puzzles or a populated puzzle view.
         */
        public void setCrossWordData(CrosswordsAllGames puzzles, final Bundle savedInstanceState) {
            progressBar.setVisibility(View.GONE);
            crosswordContainer.setVisibility(View.VISIBLE);
            keys = new ArrayList<>(puzzles.getDateList());

            this.puzzles = puzzles;
            // Stored in-progress entries are pruned against this response before anything is
            // shown.
            updateInProgressPuzzleList(puzzles);

            puzzleStats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard prevents a second show while open. Settings and hints are disabled
                    // so their dialogs cannot be stacked over the puzzle list.
                    if (!allPuzzlesDialog.isShowing()) {
                        crosswordContainer.onPause();
                        allPuzzlesDialog.setData(puzzles, ActivityCrosswords.this);
                        allPuzzlesDialog.show();
                        settings.setEnabled(false);
                        hint.setEnabled(false);
                    }
                }
            });

            // Data is also set up front, so the dialog has puzzles when it is reopened from saved
            // state below.
            allPuzzlesDialog.setData(puzzles, ActivityCrosswords.this);

            //enable buttons when puzzles dialog is dismissed
            allPuzzlesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    settings.setEnabled(true);
                    hint.setEnabled(true);
                }
            });

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog and layout are built on every tap, so the switches always
                    // start from the current preference values.
                    AlertDialog.Builder settingsDialog = new AlertDialog.Builder(ActivityCrosswords.this);
                    View view = LayoutInflater.from(ActivityCrosswords.this).inflate(R.layout.crossword_settings, null);
                    settingsDialog.setView(view);
                    TextView settingsTitle = view.findViewById(R.id.dialog_title);
                    settingsTitle.setText(getString(R.string.crosswords_settings_title));
                    final SwitchCompat jumpToNext = view.findViewById(R.id.jump_to_next_switch);
                    // Each switch is seeded before its listener is attached, so seeding does not
                    // fire a listener or rewrite a preference.
                    jumpToNext.setChecked(PreferencesManager.getJumpToNextEnabled(getApplicationContext()));
                    final SwitchCompat timerSwitch = view.findViewById(R.id.timer_switch);
                    timerSwitch.setChecked(PreferencesManager.getTimerEnabled(getApplicationContext()));


                    final SwitchCompat skipSquareSwitch = view.findViewById(R.id.skip_square_switch);
                    skipSquareSwitch.setChecked(PreferencesManager.getSkipEnabled(getApplicationContext()));


                    final SwitchCompat showMistakesSwitch = view.findViewById(R.id.show_mistakes_switch);
                    showMistakesSwitch.setChecked(PreferencesManager.getShowMistakesEnabled(getApplicationContext()));



                    timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The view is told to hide the timer when the switch is off, hence the
                            // negation, while the preference stores the switch state itself.
                            crosswordContainer.hideTimer(!timerSwitch.isChecked());
                            PreferencesManager.setTimerEnabled(getApplicationContext(), isChecked);

                        }
                    });

                    jumpToNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean autoNext) {
                            crosswordContainer.setAutoAdvance(jumpToNext.isChecked());
                            PreferencesManager.setJumpToNextEnabled(getApplicationContext(), autoNext);
                        }
                    });

                    showMistakesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            crosswordContainer.showMistakesEnabled(showMistakesSwitch.isChecked());
                            PreferencesManager.setShowMistakesEnabled(getApplicationContext(), isChecked);
                        }
                    });

                    skipSquareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // This switch only updates the puzzle view; unlike the other three it
                            // writes nothing to preferences.
                            crosswordContainer.skipSquaresEnabled(isChecked);
                        }
                    });
                    settingsDialog.show();
                }
            });

            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = LayoutInflater.from(ActivityCrosswords.this).inflate(R.layout.crossword_hint_view, null);
                    // Full-size layout params with centre gravity are set on the inflated hint
                    // view before it becomes the dialog content.
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    view.setLayoutParams(layoutParams);
                    final TextView title = view.findViewById(R.id.dialog_title);
                    final Button letterClue = view.findViewById(R.id.letter_clue_button);
                    final Button wordClue = view.findViewById(R.id.word_clue_button);
                    final Button puzzleClue = view.findViewById(R.id.puzzle_clue_button);
                    final TextView hintItem1 = view.findViewById(R.id.hint_item_1);
                    final TextView hintItem2 = view.findViewById(R.id.hint_item_2);
                    final TextView hintItem3 = view.findViewById(R.id.hint_item_3);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCrosswords.this);
                    builder.setView(view);
                    // The dialog is created and shown before the tab listeners run, so the
                    // performClick below styles views that are already attached.
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    // Each tab gets its own listener instance; all three find the same views in
                    // the shared layout and update the same buttonType.
                    letterClue.setOnClickListener(new HintButtonSelectionListener(view, title));
                    wordClue.setOnClickListener(new HintButtonSelectionListener(view, title));
                    puzzleClue.setOnClickListener(new HintButtonSelectionListener(view, title));
                    // Restores the tab last chosen. performClick runs the tab listener, which
                    // restyles the buttons, fills the item texts and sets buttonType again. With a
                    // stored value outside 0 to 2, no tab is styled and buttonType keeps that
                    // value.
                    buttonType = PreferencesManager.getRecentCrosswordsHintTab(ActivityCrosswords.this);

                    switch (buttonType) {
                        case CHECK_LETTER_TYPE: letterClue.performClick();
                                                break;

                        case CHECK_WORD_TYPE:  wordClue.performClick();
                                               break;

                        case CHECK_PUZZLE_TYPE: puzzleClue.performClick();
                                                break;

                        default: break;
                    }

                    hintItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Item 1 is the check action of the chosen tab. An unknown buttonType
                            // falls back to checking the current letter.
                            switch (buttonType) {
                                case CHECK_LETTER_TYPE: crosswordContainer.checkLetter();
                                                        break;

                                case CHECK_PUZZLE_TYPE: crosswordContainer.checkPuzzle();
                                                         break;

                                case CHECK_WORD_TYPE: crosswordContainer.checkWord();
                                                      break;

                                default: crosswordContainer.checkLetter();
                                         break;
                            }

                            // The dialog is a final local that was just created, so the check
                            // always passes; the dialog closes after any action.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    hintItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Item 2 is the reveal action of the chosen tab, with the same
                            // fallback to the single letter.
                            switch (buttonType) {
                                case CHECK_LETTER_TYPE: crosswordContainer.solveLetter();
                                                        break;

                                case CHECK_PUZZLE_TYPE: crosswordContainer.solvePuzzle();
                                                        break;

                                case CHECK_WORD_TYPE: crosswordContainer.solveWord();
                                                     break;

                                default: crosswordContainer.solveLetter();
                                         break;
                            }

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    hintItem3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Item 3 only has a label in puzzle mode, and this guard makes a tap
                            // do nothing in the other modes. Clearing is followed by saving under
                            // the current puzzle title, so the emptied grid replaces stored input.
                            if (buttonType == CHECK_PUZZLE_TYPE) {
                                crosswordContainer.clearPuzzle();
                                crosswordContainer.saveInput(crosswordContainer.getCurrentPuzzleTitle());
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });


            // Picks the starting puzzle. A remembered title found in this response maps through
            // titles to date to puzzle; otherwise the first date key is used. Example: a stored
            // title that has left the feed fails contains, so the puzzle under keys.get(0) opens
            // instead.
            String title = PreferencesManager.getRecentCrossWordPuzzle(this);
            String lastOpenedPuzzleDate;
            CrosswordPuzzle defaultPuzzle = null;

            if (title != null && puzzles.getTitles().contains(title)) {
                lastOpenedPuzzleDate = puzzles.getDates().get(title);
                defaultPuzzle = puzzles.getPuzzles().get(lastOpenedPuzzleDate);
            } else {
                lastOpenedPuzzleDate = keys.get(0);
                defaultPuzzle = puzzles.getPuzzles().get(lastOpenedPuzzleDate);
            }

            // A missing puzzle for the chosen date leaves the view without data and skips state
            // restoration entirely.
            if (defaultPuzzle != null) {
                this.title.setText(StringUtilities.capitalizeString(defaultPuzzle.getTitle()));
                if (keys.size() > 0) {
                    puzzleDate.setText(formatCrosswordsDate(lastOpenedPuzzleDate));
                }

                // The entity is mapped to a view model before the container sees it, and the same
                // mapping happens in setView.
                CrosswordPuzzleViewModel puzzleViewModel = CrosswordPuzzleViewModel.Mapper.map(defaultPuzzle);
                crosswordContainer.setData(puzzleViewModel);

                // Only non-null on the first load after a recreation, because the retrieval
                // listener clears the temporary Bundle after one use.
                if (savedInstanceState != null) {
                    if (savedInstanceState.getBoolean(ALL_PUZZLES_SHOWING)) {
                        if (!allPuzzlesDialog.isShowing()) {
                            // Mirrors the puzzle-list button path: input is saved and the view
                            // paused before the list dialog reopens, and the show is skipped if it
                            // is somehow already open.
                            crosswordContainer.saveInput(crosswordContainer.getCurrentPuzzleTitle());
                            crosswordContainer.onPause();
                            allPuzzlesDialog.show();
                        }

                        allPuzzlesDialog.listSelected(savedInstanceState.getInt(ALL_PUZZLES_STATE, 1));
                    }
                    // Runs after setData, so the saved clue and highlight state is applied to a
                    // populated grid.
                    crosswordContainer.restoreInstanceState(savedInstanceState);
                }
            }

        }

        /**
         * Styles the chosen hint tab as active and the other two as inactive. It also swaps the
         * item texts to that mode's actions, records the mode in buttonType, updates the title and
         * persists the tab for the next opening.
         */
        private class HintButtonSelectionListener implements View.OnClickListener {
            private Button letterClue;
            private Button wordClue;
            private Button puzzleClue;
            private TextView title;
            private TextView hintItem1;
            private TextView hintItem2;
            private TextView hintItem3;

            private View view;

            /**
             * Only the root view and title are passed in; the buttons and items are looked up
             * here, from the same layout the outer click handler searched.
             */
            public HintButtonSelectionListener(View view, TextView title) {
                this.view = view;
                this.title = title;
                wordClue = view.findViewById(R.id.word_clue_button);
                puzzleClue = view.findViewById(R.id.puzzle_clue_button);
                letterClue = view.findViewById(R.id.letter_clue_button);
                hintItem1 = view.findViewById(R.id.hint_item_1);
                hintItem2 = view.findViewById(R.id.hint_item_2);
                hintItem3 = view.findViewById(R.id.hint_item_3);
            }

            @Override
            public void onClick(View v) {
                // Dispatch is on the clicked view's id, so one listener class serves all three
                // tabs.
                switch (v.getId()) {
                    case R.id.letter_clue_button:
                        letterClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.white));
                        letterClue.setBackground(ActivityCrosswords.this.getResources()
                                .getDrawable(R.drawable.crossword_hint_button_active));
                        wordClue.setBackground(getDrawable(R.drawable.crossword_hint_buttons));
                        wordClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_button_colors));
                        puzzleClue.setBackground(getDrawable(R.drawable.crossword_hint_buttons));
                        puzzleClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_button_colors));
                        hintItem1.setText(getResources().getString(R.string.check_letter_hint));
                        hintItem2.setText(getResources().getString(R.string.reveal_letter));
                        hintItem3.setText("");
                        // Item 3 is blanked and made unclickable in letter and word modes; only
                        // the puzzle tab gives it the clear text and clickability.
                        hintItem3.setClickable(false);
                        buttonType = CHECK_LETTER_TYPE;
                        // The title is formatted with the current clue taken from the puzzle view
                        // when the tab is selected, not when the dialog opens.
                        title.setText(getString(R.string.letter_hints_title, crosswordContainer.getCurrentClue()));
                        break;

                    case R.id.word_clue_button:
                        wordClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.white));
                        wordClue.setBackground(ActivityCrosswords.this.getResources()
                                .getDrawable(R.drawable.crossword_hint_button_active));
                        letterClue.setBackground(getDrawable(R.drawable.crossword_hint_buttons));
                        letterClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_button_colors));
                        puzzleClue.setBackground(getDrawable(R.drawable.crossword_hint_buttons));
                        puzzleClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_button_colors));
                        hintItem1.setText(getResources().getString(R.string.check_clue_error));
                        hintItem2.setText(getResources().getString(R.string.reveal_clue));
                        hintItem3.setText("");
                        hintItem3.setClickable(false);
                        buttonType = CHECK_WORD_TYPE;
                        title.setText(getString(R.string.word_hints_title, crosswordContainer.getCurrentClue()));
                        break;

                    case R.id.puzzle_clue_button:
                        puzzleClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.white));
                        puzzleClue.setBackground(ActivityCrosswords.this.getResources()
                                .getDrawable(R.drawable.crossword_hint_button_active));
                        letterClue.setBackground(getDrawable(R.drawable.crossword_hint_buttons));
                        letterClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_button_colors));
                        wordClue.setBackground(getDrawable(R.drawable.crossword_hint_buttons));
                        wordClue.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_button_colors));
                        hintItem1.setText(getResources().getString(R.string.check_puzzle));
                        hintItem2.setText(getResources().getString(R.string.solve_puzzle));
                        hintItem3.setText(getString(R.string.clear_puzzle));
                        hintItem3.setClickable(true);
                        buttonType = CHECK_PUZZLE_TYPE;
                        title.setText(getString(R.string.puzzle_hints_title));
                        break;

                    default: break;
                }

                // Persisted even in the default case, where buttonType is left unchanged.
                PreferencesManager.setRecentCrosswordsHintTab(ActivityCrosswords.this, buttonType);
            }
        }

        /**
         * Keeps the stored in-progress list in step with the feed. Each stored title absent from
         * the current response is removed, and its saved progress is cleared, before the trimmed
         * list is written back. Example: stored [A, B] with response titles [B, C] leaves [B] and
         * clears A.
         */
        private void updateInProgressPuzzleList(CrosswordsAllGames cwPuzzles) {
            List<String> titles = cwPuzzles.getTitles();

            List<String> inProgressPuzzles = PreferencesManager.getInProgressPuzzles(this);

            // An explicit iterator is used because removing from the list inside a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<String> iterator = inProgressPuzzles.iterator();
            while (iterator.hasNext()) {
                String cw = iterator.next();
                if (!titles.contains(cw)) {
                    iterator.remove();
                    PreferencesManager.clearInProgressPuzzle(this,cw);
                }
            }
            // Written back even when nothing was removed.
            PreferencesManager.setInProgressPuzzles(this, inProgressPuzzles);
        }

        @Override
        protected ActivityUpBehavior getActivityNavType() {
            return ActivityUpBehavior.BACK;
        }


        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Null only if onCreate never reached loadCrosswordData; otherwise the latest request
            // is cancelled.
            if (request != null) {
                request.cancel();
            }
            crosswordContainer.onDestroy();
        }

        @Override
        protected void onPause() {
            super.onPause();
            crosswordContainer.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
            AnalyticsUtility.setScreenName("crosswords");
            AnalyticsUtility.gaScreenView(getApplicationContext(), null,
                    null, null, null, "games", null, null);
            // While the list dialog is open the view stays paused; the dialog's dismiss or cancel
            // handling resumes it instead.
            if (!allPuzzlesDialog.isShowing()) {
                crosswordContainer.onResume();
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {

            if (crosswordContainer != null) {
                // The view is told whether the list dialog is open, and the dialog's own
                // visibility and list state are stored under this class's keys for
                // setCrossWordData.
                crosswordContainer.saveInstanceState(outState, allPuzzlesDialog.isShowing());
            }
            outState.putBoolean(ALL_PUZZLES_SHOWING, allPuzzlesDialog.isShowing());
            outState.putInt(ALL_PUZZLES_STATE, allPuzzlesDialog.getCurrentState());
            super.onSaveInstanceState(outState);
        }

        @Override
        public void showErrorDialogWithException(Exception e, boolean includeCancelButton, boolean includeRetryButton,
                                                 boolean includeSupportButton, boolean includeDismissButton) {
            // The progress bar is hidden first, so a failed load does not leave the spinner
            // running behind the error dialog.
            progressBar.setVisibility(View.GONE);
            super.showErrorDialogWithException(e, includeCancelButton, includeRetryButton, includeSupportButton,
                    includeDismissButton);
        }

        @Override
        public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType buttonType) {
            super.errorDialogFragmentButtonClicked(buttonType);
            // A retry repeats the whole load with a new request; the temporary Bundle is still
            // there if the first attempt failed before any response.
            if (buttonType == ErrorMessageUtility.ButtonType.RETRY) {
                loadCrosswordData();
            }
        }

        /**
         * Called with a date key chosen in the list dialog. The dialog is closed, the current
         * puzzle view is torn down and its recycler rebuilt, then the puzzle for that date is
         * shown with its title and formatted date. forceLayout then marks the container to be laid
         * out again.
         */
        @Override
        public void setView(String date) {
            if (allPuzzlesDialog.isShowing()) {
                allPuzzlesDialog.dismiss();
            }
            crosswordContainer.onDestroy();
            crosswordContainer.recreateRecyclerView();
            CrosswordPuzzle puzzleVal = puzzles.getPuzzles().get(date);
            title.setText(StringUtilities.capitalizeString(puzzleVal.getTitle()));
            CrosswordPuzzleViewModel puzzleViewModel = CrosswordPuzzleViewModel.Mapper.map(puzzleVal);
            puzzleDate.setText(formatCrosswordsDate(date));
            crosswordContainer.setData(puzzleViewModel);
            crosswordContainer.forceLayout();
        }

        /**
         * Moves the first four characters behind the rest: characters 5 to 9, then the separator
         * at 4, then 0 to 3. Example: "YYYY-MM-DD" becomes "MM-DD-YYYY". The input must have at
         * least ten characters or charAt throws.
         */
        public static String formatCrosswordsDate(String date) {
            String formattedDate = "";
            formattedDate =  formattedDate + date.charAt(5);
            formattedDate = formattedDate + date.charAt(6);
            formattedDate = formattedDate + date.charAt(7);
            formattedDate = formattedDate + date.charAt(8);
            formattedDate = formattedDate + date.charAt(9);
            formattedDate = formattedDate + date.charAt(4);
            formattedDate = formattedDate + date.charAt(0);
            formattedDate = formattedDate + date.charAt(1);
            formattedDate = formattedDate + date.charAt(2);
            formattedDate = formattedDate + date.charAt(3);
            return formattedDate;
        }

        /**
         * Static with a weak reference so a pending request does not keep a finished activity in
         * memory. If the activity has been collected, the result is dropped.
         */
        private static class CrosswordsRetrievalListener implements ContentRetrievalListener<CrosswordsAllGames> {

            private WeakReference<ActivityCrosswords> ref;

            public CrosswordsRetrievalListener(ActivityCrosswords activity) {
                ref = new WeakReference<>(activity);
            }
            @Override
            public void onResponse(CrosswordsAllGames response) {
                ActivityCrosswords activity = ref.get();
                if (activity != null) {
                    // The temporary Bundle is handed over and then cleared, so saved state is
                    // applied at most once.
                    activity.setCrossWordData(response, activity.tempSavedInstanceState);
                    activity.tempSavedInstanceState = null;
                }
            }

            @Override
            public void onError(Exception exception) {
                ActivityCrosswords activity = ref.get();
                if (activity != null) {
                    // Errors show a dialog that offers only the support button; the flags are
                    // cancel, retry, support and dismiss in that order.
                    activity.showErrorDialogWithException(exception,
                            false, false, true, false);
                }
            }
        }
}
