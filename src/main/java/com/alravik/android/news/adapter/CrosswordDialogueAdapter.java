/*
 * Shows the crossword puzzles in a dialogue list, one row per puzzle title, with its date, author,
 * editor, time spent and percentage completed. At construction, initTitleLists builds three title
 * lists (all, in progress, completed), and setListIndex later switches the shown rows between
 * them. Each title is resolved in two steps: the dates map turns the title into a key, and the
 * puzzles map turns that key into the CrosswordPuzzle. Progress comes from the saved crossword
 * input and the timer from the saved puzzle timer, both read from PreferencesManager. Tapping a
 * row hands the puzzle key to the ViewSwapListener.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alravik.android.content.news.crosswords.entities.CrosswordPuzzle;
import com.alravik.android.content.news.crosswords.entities.CrosswordsAllGames;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityCrosswords;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CrosswordDialogueAdapter extends BaseAdapter {
    private List<String> titles;
    private Context context;
    /**
     * Holds the lists indexed by setListIndex: 0 is the titles given to the constructor (the same
     * list object), 1 is puzzles below 100 percent and 2 is puzzles at exactly 100 percent.
     */
    private List<List<String>> puzzleLists = new ArrayList<>(3);
    private ViewSwapListener viewSwapListener;
    private final CrosswordsAllGames puzzles;

    public CrosswordDialogueAdapter(CrosswordsAllGames puzzles, List<String> titles, Context context,
            ViewSwapListener viewSwapListener) {
        this.titles = titles;
        this.context = context;
        this.puzzles = puzzles;
        this.viewSwapListener = viewSwapListener;
        initTitleLists(context);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than a title or puzzle.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so no state
        // carries over between rows.
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(
                R.layout.crossword_all_puzzles_view, viewGroup, false);
        TextView puzzleTitle = rowView.findViewById(R.id.puzzle_title);
        TextView date = rowView.findViewById(R.id.date);
        TextView author = rowView.findViewById(R.id.author);
        TextView editor = rowView.findViewById(R.id.editor);
        TextView percentageCompletedText = rowView.findViewById(R.id.percentage_completed);
        TextView timeSpent = rowView.findViewById(R.id.time_spent);
        ProgressBar progressBar = rowView.findViewById(R.id.pie_chart);
        LinearLayout puzzleTimerLayout = rowView.findViewById(R.id.puzzle_timer_layout);
        // Unlike initTitleLists, this lookup has no null check, so each shown title must resolve
        // to a key and a puzzle.
        final String key = puzzles.getDates().get(titles.get(i));
        final CrosswordPuzzle puzzle = puzzles.getPuzzles().get(key);
        long time =
                PreferencesManager.getPuzzleTimer(context
                        .getApplicationContext(), puzzle.getTitle());
        // The stored timer is in seconds and is turned into milliseconds for the TimeUnit
        // conversions below.
        time *= 1000;
        // Each field subtracts the larger units already counted, for example 3725 seconds becomes
        // 3725000 ms, then 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, giving
        // "01:02:05".
        String hms = String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        timeSpent.setText(hms);
        if (time == 0) {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the puzzle
            // has been timed.
            puzzleTimerLayout.setVisibility(View.INVISIBLE);
        } else {
            puzzleTimerLayout.setVisibility(View.VISIBLE);
        }
        date.setText(ActivityCrosswords.formatCrosswordsDate(key));
        puzzleTitle.setText(StringUtilities.capitalizeString(puzzle.getTitle()));
        author.setText(context.getResources().getString(R.string.puzzle_author, puzzle.getAuthor()));
        editor.setText(context.getResources().getString(R.string.puzzle_editor, puzzle.getEditor()));

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key, not the title, is passed on, so the listener receives the same key used
                // to look up the puzzle.
                viewSwapListener.setView(key);
            }
        });
        percentageCompletedText.setText(
                percentageDone(context, puzzle.getTitle(), puzzle.getSolutionLetterCount()) + "%");
        progressBar.setProgress(
                percentageDone(context, puzzle.getTitle(), puzzle.getSolutionLetterCount()));
        return rowView;
    }

    /**
     * Valid indexes are 0 to 2, matching the three lists built in initTitleLists.
     */
    public void setListIndex(int i) {
        titles = puzzleLists.get(i);
        this.notifyDataSetChanged();
    }

    private void initTitleLists(Context context) {
        puzzleLists.add(0, titles);

        List<String> allInProgressPuzzleTitles = PreferencesManager
                .getInProgressPuzzles(context);
        List<String> completedPuzzleTitles = new ArrayList<String>();
        List<String> inProgressPuzzleTitles = new ArrayList<String>();
        // Saved titles with no matching puzzle are skipped, so they appear in neither list 1 nor
        // list 2.
        for (String puzzleTitle : allInProgressPuzzleTitles) {
            String key = puzzles.getDates().get(puzzleTitle);
            CrosswordPuzzle puzzle = puzzles.getPuzzles().get(key);
            if (puzzle != null) {
                int percentageCompleted =
                        percentageDone(context, puzzleTitle, puzzle.getSolutionLetterCount());
                // Only exactly 100 counts as completed, since integer division in percentageDone
                // rounds down, for example 59 of 60 letters gives 98.
                if (percentageCompleted == 100) {
                    completedPuzzleTitles.add(puzzleTitle);
                } else {
                    inProgressPuzzleTitles.add(puzzleTitle);
                }
            }
        }
        puzzleLists.add(1, inProgressPuzzleTitles);
        puzzleLists.add(2, completedPuzzleTitles);
    }

    public int percentageDone(Context context, String title, int solutionLetterCount) {
        String input = PreferencesManager.getCrossWordInput(context, title);
        if (input == null) {
            return 0;
        }
        // Spaces mark empty cells in the saved input, so removing them leaves only the filled
        // letters. For example, 45 letters of 60 gives 4500 / 60 = 75 percent; no saved input
        // gives 0.
        int lettersFilled = input.replace(" ", "").length();
        int result = lettersFilled * 100 / solutionLetterCount;
        return result;
    }

    /**
     * Implemented by the host so it can switch to the chosen puzzle, identified by its key.
     */
    public interface ViewSwapListener {
        void setView(String selectedKey);
    }
}
