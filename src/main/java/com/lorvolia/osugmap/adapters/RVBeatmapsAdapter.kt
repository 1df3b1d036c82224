/*
 * Shows a scrolling list of beatmap cards, each with a preview image, a song line, the mapper, the
 * duration and the source. Tapping a card asks the fragment callback to download that beatmap by
 * its ID, or shows a toast when no callback was given. The nested scroll listener shares the
 * adapter's maps list: when a downward scroll reaches the last item, it fetches the next page of
 * the current query through Util.makeQuery. It appends each result to the list and refreshes the
 * view, while its load flag blocks further requests until the query signals completion.
 */
package com.lorvolia.osugmap.adapters

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lorvolia.osugmap.R
import com.lorvolia.osugmap.fragments.IBeatmapsFragmentCallback
import com.lorvolia.osugmap.objects.BeatMapObject
import com.lorvolia.osugmap.util.Util

class RVBeatmapsAdapter(
        val beatmapsFragmentCallback: IBeatmapsFragmentCallback?,
        val context: Context,
        val maps: ArrayList<BeatMapObject> = arrayListOf()) : RecyclerView.Adapter<RVBeatmapsAdapter.ViewHolder>()
{
	class ViewHolder(val mainView: View, val imgPreview: ImageView, val tvSong: TextView, val tvCreator: TextView, val tvDuration: TextView, val tvSource: TextView) : RecyclerView.ViewHolder(mainView)

	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder?
	{
		val mainView = LayoutInflater.from(parent!!.context).inflate(R.layout.card_beatmap, parent, false)
		return ViewHolder(mainView,
				mainView.findViewById<ImageView>(R.id.imgPreview),
				mainView.findViewById<TextView>(R.id.tvSong),
				mainView.findViewById<TextView>(R.id.tvCreator),
				mainView.findViewById<TextView>(R.id.tvDuration),
				mainView.findViewById<TextView>(R.id.tvSource))
	}

	override fun onBindViewHolder(holder: ViewHolder?, position: Int)
	{
		val map = maps[position]

		holder!!.imgPreview.setImageBitmap(map.previewImage)
		// Builds the song line; for example, artist "A", title "T" and diffName "Hard" give "A - T
		// [Hard]".
		holder.tvSong.text = map.artist + " - " + map.title + " [" + map.diffName + "]"
		holder.tvCreator.text = map.mapper
		// Splits playLength into minutes and seconds, e.g. 125 gives "2:05".
		holder.tvDuration.text = (map.playLength / 60).toString() + ":" + (map.playLength % 60).toString().padStart(2, '0')
		// An empty source string shows a placeholder text instead of a blank field.
		holder.tvSource.text = if(map.source == "")"No source" else map.source

		holder.mainView.setOnClickListener {
			if (beatmapsFragmentCallback == null)
				Toast.makeText(context, R.string.unable_downloading, Toast.LENGTH_SHORT).show()
			else
				beatmapsFragmentCallback.onDownloadBeatmap(map.beatMapID)
		}
	}

	override fun getItemCount() = maps.size

	// Loads the next page of beatmaps once the list is scrolled to its end
	class ScrollListener(val layoutManager: LinearLayoutManager, val adapter: RVBeatmapsAdapter) : RecyclerView.OnScrollListener()
	{
		/**
		 * True while no page request is in flight; it is cleared before makeQuery and set back
		 * only by the last callback passed to it.
		 */
		var load = true
		/**
		 * Page number of the last request; it is pre-incremented, so the first request made here
		 * passes 1.
		 */
		var offset = 0
		override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int)
		{
			// Only downward scrolls can trigger loading.
			if (dy > 0)
			{
				val visibleItemCount = layoutManager.childCount
				val totalItemCount = layoutManager.itemCount
				val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
				// The end is reached when the first visible position plus the visible count covers
				// all items; for example, 6 visible from position 14 of 20 gives 20 >= 20.
				if (visibleItemCount + pastVisibleItems >= totalItemCount && load)
				{
					load = false
					Util.makeQuery(Util.currentQuery, { mapObject: BeatMapObject ->
						adapter.maps.add(mapObject)
						adapter.notifyDataSetChanged()
					}, ++offset, { load = true })
				}
			}
		}
	}
}
