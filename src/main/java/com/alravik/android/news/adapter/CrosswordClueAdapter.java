/*
 * Shows the puzzle's clues as a tappable list whose highlighting follows the shared puzzle model.
 * A tap hands that clue to the model, and because this adapter observes clue changes on the model
 * it redraws all rows so the current clue and the clues crossing it get their colours.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.crosswords.entities.Clue;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.model.CrosswordPuzzleViewModel;

public class CrosswordClueAdapter extends RecyclerView.Adapter implements CrosswordPuzzleViewModel.ClueChangeObserver {
    /**
     * Rows follow valueAt order, which for a SparseArray is ascending key order.
     */
    private SparseArray<Clue> clues;
    private CrosswordPuzzleViewModel model;
    private int highLightedColor;
    private int transparentColor;
    private int intersectColor;

    public CrosswordClueAdapter(SparseArray<Clue> clues, Context context, CrosswordPuzzleViewModel model) {
        this.clues = clues;
        this.model = model;
        highLightedColor = ContextCompat.getColor(context, R.color.focused_grouped_highlight_color);
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
        intersectColor = ContextCompat.getColor(context, R.color.intersecting_highlight_color);
        model.addClueChangeObserver(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View cluePuzzleCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.clue_item, viewGroup, false);
        ClueItemViewHolder viewHolder = new ClueItemViewHolder(cluePuzzleCell);
        viewHolder.clueItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NO_POSITION means the holder has no current row, so the tap is ignored.
                int clickedPosition = viewHolder.getAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                model.setCurrentClue(clues.valueAt(clickedPosition));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ClueItemViewHolder holder = (ClueItemViewHolder) viewHolder;
        Clue clue = clues.valueAt(position);
        holder.cluePosition.setText(String.valueOf(clue.getClueNumber()));
        holder.clueDescription.setText(clue.getClue());
        int highlightColor = transparentColor;
        // Reference comparison: only the exact Clue object the model holds counts as current;
        // every other row is reset, which matters for recycled holders.
        if(clue == model.currentClue) {
            highlightColor = highLightedColor;
        } else if(intersects(model.currentClue, clue)) {
            highlightColor = intersectColor;
        }
        holder.clueItem.setBackgroundColor(highlightColor);
    }

    @Override
    public int getItemCount() {
        return this.clues.size();
    }

    @Override
    public void onClueChange(Clue oldClue, Clue newClue) {
        // Any change can alter which rows are current or crossing, so all rows are rebound.
        notifyDataSetChanged();
    }

    private static class ClueItemViewHolder extends RecyclerView.ViewHolder{
        private TextView cluePosition;
        private TextView clueDescription;
        private LinearLayout clueItem;

        ClueItemViewHolder(View viewHolder){
            super(viewHolder);
            cluePosition = viewHolder.findViewById(R.id.clue_item_position);
            clueDescription = viewHolder.findViewById(R.id.clue_description);
            clueItem = viewHolder.findViewById(R.id.clue_item);
        }
    }
    /**
     * Merge-style walk that needs both position arrays sorted ascending; [3,4,5] against [1,5,9]
     * steps j, i, i, then finds 5 in both. Same-orientation clues never count as crossing.
     */
    private boolean intersects(Clue clue, Clue compare) {
        if(clue.getOrientation() == compare.getOrientation()) {
            return false;
        }
        int[] outer = clue.getPositions();
        int[] inner = compare.getPositions();

        for(int i=0,j=0; i < outer.length && j < inner.length; ) {
            if(outer[i] < inner[j]) {
                i++;
            } else if(inner[j] < outer[i]){
                j++;
            } else {
                return true;
            }
        }
        return false;
    }
}
