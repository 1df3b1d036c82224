/*
 * Lets a search view hand its query text to an implementer.
 */
package com.lorvolia.osugmap.util

interface ISearchViewCallback {
    fun onSearchBeatmap(query: String)
}
