/*
 * Runs a beatmap search through OsuAPI and passes each distinct beatmap set to callback as it
 * arrives. A blank query sends one unfiltered request; any other text is sent as four separate
 * filters, and every reply goes through addMapObject. The result list and counter are shared by
 * all requests of one instance.
 */
package com.lorvolia.osugmap.util

import com.lorvolia.osugmap.objects.BeatMapObject

class QueryHandler(query: String, val callback: (BeatMapObject) -> Unit, val finish: () -> Unit, offset: Int = 0) {

    private var counter = 0
    private val result = ArrayList<BeatMapObject>()

    init {
        // Removing spaces means a query of only spaces counts as blank, and that request's
        // onFailure calls finish directly.
        if (query.replace(" ", "") == "") {
            OsuAPI.getBeatmaps(
                    offset = offset,
                    callback = { addMapObject(it) }, onFailure = { finish() }
            )
        }
        else {
            // Search the query in four fields; finish is called once all four requests are done
            OsuAPI.getBeatmaps(keyword = query, offset = offset, callback = { addMapObject(it) }, onFailure = { handleCounter() } )
            OsuAPI.getBeatmaps(author = query, offset = offset, callback = { addMapObject(it) }, onFailure = { handleCounter() } )
            OsuAPI.getBeatmaps(mapperName = query, offset = offset, callback = { addMapObject(it) }, onFailure = { handleCounter() } )
            OsuAPI.getBeatmaps(beatmapSetName = query, offset = offset, callback = { addMapObject(it) }, onFailure = { handleCounter() } )
        }
    }

    private fun addMapObject(mapObject: BeatMapObject) {
        var add = true

        // Linear scan by beatMapSetID: if two of the four requests return the same set, only the
        // first one reaches callback.
        for (c in 0 until result.size) {
            if (result[c].beatMapSetID == mapObject.beatMapSetID) {
                add = false
                break
            }
        }

        if (add) {
            result.add(mapObject)
            callback(mapObject)
        }
    }

    private fun handleCounter() {
        // finish runs on the fourth onFailure call and on any later one.
        counter++
        if (counter >= 4)
            finish()
    }
}
