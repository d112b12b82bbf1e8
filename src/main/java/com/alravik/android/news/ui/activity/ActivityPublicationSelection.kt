/*
 * Builds a screen in code with two lists, each under a header, stacked in one vertically scrolling
 * column: the reader's chosen publications, then the ones that can be added. Both adapters share
 * one PublicationsViewModel. Its change listener refreshes both lists, so a check or uncheck in
 * either list shows up in the other at once.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.adapter.AddPublicationsAdapter
import com.alravik.android.news.adapter.MyPublicationsAdapter
import com.alravik.android.news.decorator.AddPublicationsDividerItemDecorator
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.ui.view.UserEd.MyPublicationsView
import com.alravik.android.news.ui.view.model.PublicationsViewModel

/**
 * Choosing the local publications of the local front: the chosen ones (uncheck to remove, drag
 * to reorder) above the others (check to add).
 */
class ActivityPublicationSelection : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = PublicationsViewModel(this)
        val myPublicationsAdapter = MyPublicationsAdapter(model)
        val addPublicationsAdapter = AddPublicationsAdapter(
            model, LocalPropertiesConfiguration.getLocalPropsConfig(this).localProperties
        )
        // One listener serves both adapters, because a publication added or removed must leave one
        // list and appear in the other.
        model.onChangeListener = {
            myPublicationsAdapter.notifyDataSetChanged()
            addPublicationsAdapter.refresh()
        }

        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        column.addView(header(getString(R.string.my_publications_title)))
        column.addView(MyPublicationsView(this).apply {
            // Nested scrolling is off on both lists so that the outer NestedScrollView alone does
            // the scrolling for the whole column.
            isNestedScrollingEnabled = false
            adapter = myPublicationsAdapter
        })
        column.addView(header(getString(R.string.add_local_news_publications)))
        column.addView(RecyclerView(this).apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(AddPublicationsDividerItemDecorator(context))
            adapter = addPublicationsAdapter
        })
        setContentView(NestedScrollView(this).apply { addView(column) })
        title = getString(R.string.my_publications_title)
    }

    /**
     * A header uses the list items' side padding on three sides and half of it below. For example,
     * 32px sides give a 16px bottom, so the header sits close to the list it titles.
     */
    private fun header(text: String) = TextView(this).apply {
        this.text = text
        textSize = 18f
        val padding = resources.getDimensionPixelSize(R.dimen.publications_recycler_item_padding_side)
        setPadding(padding, padding, padding, padding / 2)
    }

    companion object {
        @JvmStatic
        fun getActivityPublicationSelectionIntent(context: Context?): Intent =
            Intent(context, ActivityPublicationSelection::class.java)
    }
}
