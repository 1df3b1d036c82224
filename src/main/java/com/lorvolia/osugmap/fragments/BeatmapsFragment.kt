/*
 * Shows beatmap search results in a RecyclerView and appends each result that the query utility
 * delivers. The host must create it through getInstance, so the download callback is set before
 * onActivityCreated passes it to the adapter. onActivityCreated also wires the scroll listener and
 * runs the stored query once. The public newSearch clears the list, resets the listener's offset,
 * stores the query and runs the search again.
 */
package com.lorvolia.osugmap.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvolia.osugmap.R
import com.lorvolia.osugmap.adapters.RVBeatmapsAdapter
import com.lorvolia.osugmap.objects.BeatMapObject
import com.lorvolia.osugmap.util.Util

class BeatmapsFragment : Fragment() {
    private var mainView: View? = null
    private var rvAdapter: RVBeatmapsAdapter? = null
    private var scrollListener: RVBeatmapsAdapter.ScrollListener? = null
    private var callback: IBeatmapsFragmentCallback? = null

    /**
     * Stays empty until newSearch(String) sets it, so the first search from onActivityCreated runs
     * with an empty query.
     */
    private var query: String = ""

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onActivityCreated dereferences mainView with !!, so it depends on this method having run
        // first.
        mainView = inflater!!.inflate(R.layout.fragment_beatmaps, container, false)
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainView!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.setHasFixedSize(true)
            val lm = LinearLayoutManager(this@BeatmapsFragment.context)
            this.layoutManager = lm
            RVBeatmapsAdapter(callback, this@BeatmapsFragment.context).let {
                this.adapter = it
                // The listener shares the layout manager and adapter, and newSearch(String) resets
                // its offset to 0 for each new query.
                scrollListener = RVBeatmapsAdapter.ScrollListener(lm, it)
                this.addOnScrollListener(scrollListener)
                rvAdapter = it
            }
        }
        newSearch()
    }

    fun newSearch(query: String) {
        // Old results are dropped before the new query runs, and scrolling pages from its start.
        // Before the adapter exists these calls do nothing.
        rvAdapter?.maps?.clear()
        rvAdapter?.notifyDataSetChanged()
        scrollListener?.offset = 0

        this.query = query
        newSearch()
    }

    private fun newSearch() {
        Util.currentQuery = query
        // The lambda can run once per result; each result is appended and then the whole list is
        // redrawn.
        Util.makeQuery(query, { mapObject: BeatMapObject ->
            rvAdapter?.maps?.add(mapObject)
            rvAdapter?.notifyDataSetChanged()
        })
    }

    companion object {
        /**
         * The callback is set right after construction, before the fragment is attached, so the
         * adapter built later receives it.
         */
        fun getInstance(callback: IBeatmapsFragmentCallback): BeatmapsFragment {
            return BeatmapsFragment().also {
                it.callback = callback
            }
        }
    }
}
