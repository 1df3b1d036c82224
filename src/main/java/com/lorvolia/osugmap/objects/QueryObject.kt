/*
 * Carries optional title, artist, source and mapper filters, and the no-argument constructor
 * leaves all four null.
 */
package com.lorvolia.osugmap.objects

class QueryObject(val title: String?, val artist: String?, val source: String?, val mapper: String?) {
    constructor(): this(null, null, null, null)
}
