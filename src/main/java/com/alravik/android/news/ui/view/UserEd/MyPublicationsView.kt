/*
 * A vertical list whose rows can be dragged up or down to reorder them; swiping is turned off. On
 * each drag step, onMove asks the adapter, through ItemTouchHelperAdapter, to reorder its model
 * and then animates the row. An adapter without that interface keeps its rows fixed.
 */
package com.alravik.android.news.ui.view.UserEd

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The list of the reader's publications; a long press drags a row to reorder them.
 */
class MyPublicationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /** An adapter whose rows can be moved; it keeps its model in the new order. */
    interface ItemTouchHelperAdapter {
        fun onMoveItem(oldPosition: Int, newPosition: Int)
    }

    init {
        layoutManager = LinearLayoutManager(context)
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                (adapter as? ItemTouchHelperAdapter)?.onMoveItem(from, to) ?: return false
                adapter?.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: ViewHolder, direction: Int) = Unit
        }).attachToRecyclerView(this)
    }
}
