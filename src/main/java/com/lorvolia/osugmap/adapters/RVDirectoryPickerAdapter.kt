/*
 * Lists files and directories as cards showing a folder or file icon and the name. Tapping a card
 * hands its File to the openFile callback, so the caller decides what opening means, such as
 * descending into a directory. Icons are resolved through the supplied getDrawable function, so
 * the adapter holds no Context of its own.
 */
package com.lorvolia.osugmap.adapters

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lorvolia.osugmap.R

import java.io.File

class RVDirectoryPickerAdapter(val directories: ArrayList<File>, val getDrawable:(id: Int) -> Drawable?, val openFile: (File)->Unit) : RecyclerView.Adapter<RVDirectoryPickerAdapter.ViewHolder>()
{
	class ViewHolder(val mainView: View, val imgIcon: ImageView, val tvDirectoryName: TextView) : RecyclerView.ViewHolder(mainView)

	override fun getItemCount(): Int = directories.size

	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RVDirectoryPickerAdapter.ViewHolder
	{
		val mainView = LayoutInflater.from(parent!!.context).inflate(R.layout.card_file_item, parent, false)
		return ViewHolder(mainView,
				mainView.findViewById<ImageView>(R.id.imgIcon),
				mainView.findViewById<TextView>(R.id.tvDirectoryName))
	}

	override fun onBindViewHolder(holder: RVDirectoryPickerAdapter.ViewHolder?, position: Int)
	{
		val current = directories[position]

		// The icon depends only on isDirectory, so anything that is not a directory gets the file
		// icon.
		holder?.imgIcon?.setImageDrawable(if (current.isDirectory)
			getDrawable(R.drawable.ic_folder)
		else
			getDrawable(R.drawable.ic_file))

		holder?.tvDirectoryName?.text = current.name

		// The listener captures the File bound to this position, and rebinding the holder replaces
		// it with the new item's File.
		holder?.mainView?.setOnClickListener {
			openFile(current)
		}
	}
}
