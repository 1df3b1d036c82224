/*
 * Attaches a listener to the menu's search action view, then closes the search field and forwards
 * the text when a query is submitted.
 */
package com.lorvolia.osugmap.util

import android.support.v7.widget.SearchView
import android.view.Menu
import com.lorvolia.osugmap.R

class SearchViewHandler(val menu: Menu, val listener: ISearchViewCallback, hint: String = "") : SearchView.OnQueryTextListener {

    private val searchView = menu.findItem(R.id.action_search).actionView as SearchView

    init {
        // A blank hint leaves the SearchView's own hint unchanged.
        if (hint.isNotEmpty()) {
            searchView.queryHint = hint
        }
        searchView.setOnQueryTextListener(this)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {

        query?.let {

            // Clearing focus and collapsing the item close the field before the listener starts
            // its search.
            with(searchView) {
                clearFocus()
                menu.findItem(R.id.action_search).collapseActionView()
                onActionViewCollapsed()
            }

            listener.onSearchBeatmap(query)
        }

        // Returns true even for a null query, so the SearchView never runs its default submit
        // action.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Typing does nothing; only submits reach the listener.
        return true
    }
}
