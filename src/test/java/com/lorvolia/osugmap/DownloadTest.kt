/*
 * Robolectric tests of saving a song by tapping a beatmap card: they expect the .mp3 from the
 * set's archive under the save folder as "artist - title.mp3", no archive left behind, and a
 * notification reporting the outcome.
 */
package com.lorvolia.osugmap

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.lorvolia.osugmap.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val song get() = File(Util.getPathToSave(context) + "Aurora Lane - Northern Drift.mp3")

    /**
     * Clears files from earlier tests so existence checks start fresh.
     */
    @Before
    fun emptySaveFolder() { File(Util.getPathToSave(context)).deleteRecursively() }

    /** The first beatmap's notification (its id is the beatmap's id). */
    private fun notification(): Notification? =
            shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(20000)

    private fun notificationText() = notification()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun tappingACardSavesItsSong() {
        val list = beatmapsList()
        list.getChildAt(0).performClick()
        waitFor { notificationText() == "Saved: Aurora Lane - Northern Drift" }
        // StandInSite's .mp3 is a 128-byte ID3v1 tag with "TAG", then the title from byte 3 and
        // the artist from byte 33, so the text starts "TAGNorthern Drift".
        val tag = String(song.readBytes())
        assertTrue(tag.startsWith("TAGNorthern Drift") && "Aurora Lane" in tag)
        // The archive, named by its set's id, must not remain after extraction.
        assertFalse(File(Util.getPathToSave(context) + "1001.osz").exists())
        // Tapping the notification asks for an app that plays the saved song.
        val open = shadowOf(notification()!!.contentIntent).savedIntents.last()
        assertEquals(Intent.ACTION_VIEW to song.path, open.action to open.data!!.path)
    }

    @Test
    fun withoutASessionTheDownloadFailsAndNoSongIsWritten() {
        val list = beatmapsList()
        // With no session_id cookie StandInSite answers 403, so nothing is extracted.
        Util.cookies.clear()
        list.getChildAt(0).performClick()
        waitFor { notificationText() == "Could not download Aurora Lane - Northern Drift" }
        assertFalse(song.exists())
    }

    @Test
    fun unzipReportsAnErrorForAnArchiveWithoutASong() {
        val archive = File(context.cacheDir, "no-song.osz")
        // Holds only a .osu entry, so there is no song to extract.
        ZipOutputStream(archive.outputStream()).use { it.putNextEntry(ZipEntry("map.osu")); it.write("osu".toByteArray()) }
        val to = File(context.cacheDir, "song.mp3")
        var error: Boolean? = null
        // The assertions just after rely on unzip calling back before it returns.
        Util.unzip(archive.path, to.path) { error = it }
        assertEquals(true, error)
        assertFalse(to.exists())
    }
}
