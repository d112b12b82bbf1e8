/*
 * Builds a dialog with no title bar whose list height comes from the screen height and whose three
 * filter buttons switch the adapter between lists. setData must run before any filter is chosen,
 * because it creates the adapter that listSelected updates, and it then selects the first filter.
 * listSelected keeps the stored state, the adapter index, the title and the button highlight in
 * step.
 */
package com.alravik.android.news.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.content.news.crosswords.entities.CrosswordsAllGames;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.CrosswordDialogueAdapter;
import com.alravik.android.news.utils.FrontUtils;

/**
 * Dialog that lists crossword puzzles, filtered by all, in progress or completed.
 */

public class CrosswordDialog extends Dialog {

    /**
     * These values also serve as indices into titleResources and stateButtons, so their order must
     * match those arrays and stay below STATE_COUNT.
     */
    public static final int ALL = 0;
    public static final int IN_PROGRESS = 1;
    public static final int COMPLETED = 2;

    private static final int STATE_COUNT = 3;

    private TextView dialogTitle;
    private ListView listView;

    private int currentState = ALL;
    private int[] titleResources = {R.string.all_puzzles,
            R.string.in_progress_puzzles,
            R.string.completed_puzzles};


    private CrosswordDialogueAdapter listAdapter;
    private Button[] stateButtons = new Button[STATE_COUNT];


    public CrosswordDialog(Context context) {
        super(context);
        init(context);
    }

    public CrosswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected CrosswordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public void init(Context context) {
        // Window features have to be requested before setContentView, so this call must stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.crossword_dialog_list_view);
        listView = (ListView) findViewById(R.id.dialog_list_view);


        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Leaves 200dp of the screen for the title and buttons. If dpToPx gives 400 on a
        // 1920-pixel screen, the list is 1520 pixels tall.
        int height = metrics.heightPixels - FrontUtils.dpToPx(context, 200);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);

        dialogTitle = (TextView) findViewById(R.id.dialog_title);

        final Button complete = (Button) findViewById(R.id.completed);
        final Button inProgress = (Button) findViewById(R.id.in_progress);
        final Button allPuzzles = (Button) findViewById(R.id.all_puzzles);

        stateButtons[ALL] = allPuzzles;
        stateButtons[IN_PROGRESS] = inProgress;
        stateButtons[COMPLETED] = complete;

        allPuzzles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listSelected(ALL);
            }
        });

        inProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listSelected(IN_PROGRESS);
            }
        });

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listSelected(COMPLETED);
            }
        });
    }

    public void setData(CrosswordsAllGames data, CrosswordDialogueAdapter.ViewSwapListener viewListener) {
        // A new adapter is built on each call and replaces any previous one on the list.
        listAdapter = new CrosswordDialogueAdapter(data,
                data.getTitles(),
                getContext(),
                viewListener
                );
        listView.setAdapter(listAdapter);

        // Starts on the ALL filter so the title and buttons match the adapter.
        listSelected(ALL);
    }

    /**
     * which must be ALL, IN_PROGRESS or COMPLETED, otherwise the array lookups throw.
     */
    public void listSelected(int which) {
        currentState = which;

        listAdapter.setListIndex(which);
        dialogTitle.setText(titleResources[which]);
        // for reset the button views.
        for (Button button : stateButtons) {
            button.setBackgroundResource(R.xml.crossword_button_border);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.standard_crossword_color));
        }
        // The reset loop also restyled the chosen button, so its filled style has to come after
        // the loop.
        stateButtons[which].setBackgroundResource(R.color.standard_crossword_color);
        stateButtons[which].setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    public int getCurrentState()
    {
        return currentState;
    }

}
