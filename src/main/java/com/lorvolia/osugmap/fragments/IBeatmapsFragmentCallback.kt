/*
 * Declares the one callback, handed to the beatmaps adapter, that receives a beatmap id.
 */
package com.lorvolia.osugmap.fragments

interface IBeatmapsFragmentCallback {
    fun onDownloadBeatmap(beatmapID: Int)
}
