/*
 * Robolectric tests of the beatmaps list: the first page's cards, paging by scrolling and search,
 * all against StandInSite's data.
 */
package com.lorvolia.osugmap

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeatmapsTest {
    /**
     * First text of each card currently laid out, as a set, so card order doesn't matter.
     */
    private fun songs(list: RecyclerView) = (0 until list.childCount).map { shownTexts(list.getChildAt(it))[0] }.toSet()

    private fun search(activity: ContainerActivity, query: String) {
        val item = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        // Expanding the search item and submitting the query starts a new search, as pressing
        // search on the keyboard does.
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, true)
    }

    @Test
    fun firstPageShowsCardsAndScrollingLoadsTheNext() {
        val activity = startApp()
        val list = beatmapsList(activity)
        // The set with two difficulties on the first page is shown once.
        assertEquals(listOf("Aurora Lane - Northern Drift [Easy]", "Kessa", "2:32", "No source"), shownTexts(list.getChildAt(0)))
        assertEquals(listOf("Copper Fields - Slow Orbit [Hard]", "Mirelle", "3:19", "Skyline Runners"), shownTexts(list.getChildAt(1)))

        // Scrolling past the end asks for the next page; 19 cards are the first page's 9 plus 10
        // more.
        list.scrollBy(0, 10000)
        waitFor { list.adapter!!.itemCount == 19 }
        settle()
        assertEquals(19, list.adapter!!.itemCount)

        // A new search pages from its own start: "t" is in 19 titles, so its second page has 9 sets.
        search(activity, "t")
        waitFor { list.adapter!!.itemCount == 20 }
        settle()
        list.scrollBy(0, 10000)
        waitFor { list.adapter!!.itemCount == 29 }
    }

    @Test
    fun searchShowsEachMatchingSetOnceAndNoMatchLeavesTheListEmpty() {
        val activity = startApp()
        val list = beatmapsList(activity)

        // "echo" is in one set's source, one's mapper, and both artist and title of a third.
        search(activity, "echo")
        // Waits for at least three cards, then settles so any extra card would show up and fail
        // the set comparison.
        waitFor { list.adapter!!.itemCount >= 3 }
        settle()
        assertEquals(setOf("Echo Tide - Echo Chamber [Normal]", "Velvet Static - Paper Lanterns [Hard]",
                "Nova Kinn - Glass Harbor [Insane]"), songs(list))

        search(activity, "nothing like this")
        settle()
        // No match returns an empty page, leaving no cards.
        assertEquals(0, list.adapter!!.itemCount)
    }
}
