/*
 * Holds one beatmap's metadata as read-only values, and only the preview bitmap is optional.
 */
package com.lorvolia.osugmap.objects

import android.graphics.Bitmap

/**
 * difficulty is the only Double, and previewImage is the only nullable parameter, which defaults
 * to null. Because it comes last, callers can leave it out and still pass every other value by
 * position.
 */
class BeatMapObject(
        val artist: String,
        val playLength: Int,
        val gameMode: Int,
        val passCount: Int,
        val totalLength: Int,
        val beatMapSet: Int,
        val HP: Int,
        val genre: String,
        val mapper: String,
        val date: String,
        val source: String,
        val beatMapID: Int,
        val AR: Int,
        val BPM: Int,
        val beatMapStatus: Int,
        val OD: Int,
        val mapCount: Int,
        val favourites: Int,
        val beatMapSetID: Int,
        val diffName: String,
        val language: String,
        val title: String,
        val difficulty: Double,
        val playCount: Int,
        val CS: Int,
        val previewImage: Bitmap? = null)
