/*
 * Builds the site's addresses from baseURL and turns its JSON into BeatMapObject values through
 * parseBeatmap, with HttpRequest doing the transfers and every result coming back through
 * callbacks.
 */
package com.lorvolia.osugmap.util

import android.content.Context
import android.graphics.Bitmap
import com.lorvolia.osugmap.objects.BeatMapObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * The beatmap site's search, beatmap, preview and download addresses, all under baseURL.
 */
object OsuAPI {
    /**
     * Read on every call, so changing it redirects all later requests; the tests' startApp sets it
     * to StandInSite.url.
     */
    var baseURL = "https://osu.ppy.sh"

    /**
     * Asks for one page of beatmaps (offset is the page number); blank fields are left out.
     * Each map is handed to callback with its preview image. onFailure is called once the
     * request is over, whatever came of it, after its maps were handed on. A preview that can't be
     * fetched holds its map and onFailure back, as GetBitmap never calls back for it.
     */
    fun getBeatmaps(keyword: String = "", author: String = "", mapperName: String = "", beatmapSetName: String = "",
                    offset: Int = 0, callback: (BeatMapObject) -> Unit, onFailure: () -> Unit) {
        var params = ""
        for ((name, value) in listOf("source" to keyword, "artist" to author, "mapper" to mapperName, "title" to beatmapSetName))
            // keyword is sent as source and author as artist. Each kept field adds a trailing &,
            // so offset always follows: only keyword "echo" gives query?source=echo&offset=0, and
            // no fields give query?offset=0.
            if (value.isNotBlank()) params += name + "=" + Util.encodeURL(value) + "&"

        // A body that isn't a JSON array counts as an empty page, so onFailure still fires once.
        HttpRequest.Get("$baseURL/query?${params}offset=$offset", { body ->
            val maps = try { JSONArray(body) } catch (e: Exception) { JSONArray() }
            // Counts previews still due: with three maps it goes 3, 2, 1, 0, and onFailure runs
            // after the last one arrives.
            var left = maps.length()
            if (left == 0) onFailure()
            for (i in 0 until maps.length()) {
                val map = maps.getJSONObject(i)
                HttpRequest.GetBitmap("$baseURL/thumb/${map.getInt("beatMapSetID")}.png") {
                    callback(parseBeatmap(map, it))
                    if (--left == 0) onFailure()
                }
            }
        })
    }

    fun getBeatmapByID(id: String, callback: (BeatMapObject) -> Unit) {
        HttpRequest.Get("$baseURL/beatmaps/${Util.encodeURL(id)}", { body ->
            try {
                // A body that isn't JSON or lacks any field parseBeatmap reads only prints its
                // stack trace; callback isn't called.
                callback(parseBeatmap(JSONObject(body)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Downloads the beatmap set's archive with the session cookies into the save folder, named by
     * the set's id.
     */
    fun downloadBeatMap(context: Context, beatmapObject: BeatMapObject, progress: (Int) -> Unit, done: (Boolean, String) -> Unit) {
        HttpRequest.DownloadFile(context, "$baseURL/d/${beatmapObject.beatMapSetID}",
                "${beatmapObject.beatMapSetID}.osz", progress, done)
    }

    /**
     * Every key is required: a missing key, or a value that can't be read as the asked type,
     * throws JSONException. The values go to BeatMapObject by position, so their order must follow
     * its constructor.
     */
    private fun parseBeatmap(o: JSONObject, previewImage: Bitmap? = null) = BeatMapObject(
            o.getString("artist"), o.getInt("playLength"), o.getInt("gameMode"), o.getInt("passCount"),
            o.getInt("totalLength"), o.getInt("beatMapSet"), o.getInt("HP"), o.getString("genre"),
            o.getString("mapper"), o.getString("date"), o.getString("source"), o.getInt("beatMapID"),
            o.getInt("AR"), o.getInt("BPM"), o.getInt("beatMapStatus"), o.getInt("OD"), o.getInt("mapCount"),
            o.getInt("favourites"), o.getInt("beatMapSetID"), o.getString("diffName"), o.getString("language"),
            o.getString("title"), o.getDouble("difficulty"), o.getInt("playCount"), o.getInt("CS"), previewImage)
}
