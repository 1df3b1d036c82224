/*
 * Constructing an instance starts the whole job: it looks up the beatmap by ID, posts a
 * notification, downloads the archive and unzips it into the save folder. Each stage updates the
 * same notification. The beatmap ID is used as the notification ID, and one builder is changed and
 * re-posted from each nested callback. Tapping the notification opens the target audio path in an
 * audio viewer, with ContainerActivity's parent stack behind it.
 */
package com.lorvolia.osugmap.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.util.Log
import com.lorvolia.osugmap.ContainerActivity
import com.lorvolia.osugmap.R
import com.lorvolia.osugmap.objects.BeatMapObject
import java.io.File

class DownloadBeatmap(val context: Context, beatmapID: Int,
                      val notificationManager: NotificationManager,
                      val getString: (Int) -> String) {

    /**
     * All work runs from init, so nothing needs to be called after construction; everything below
     * happens inside the lookup callback, once a BeatMapObject is available.
     */
    init {
        OsuAPI.getBeatmapByID(beatmapID.toString()) {
            beatmapObject ->
            val pathToSave = Util.getPathToSave(context)
            // The target is the save folder plus a name built by audioFileName. For example,
            // artist "A/B" and title "C" give "A_B - C.mp3".
            val destinationName = pathToSave+audioFileName(beatmapObject)

            val notificationBuilder = NotificationCompat.Builder(context)
                    .setContentTitle(getString(R.string.downloading)+" "+
                            beatmapObject.artist+" - "+
                            beatmapObject.title)
                    .setProgress(0,0,true)
                    .setContentInfo(getString(R.string.downloading)+": 0%")
            if(Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.LOLLIPOP)
                notificationBuilder.setSmallIcon(R.drawable.ic_download)
            else
                notificationBuilder.setSmallIcon(R.mipmap.ic_download)

            // This URI points at the file that the unzip step later writes, so the notification
            // only opens something useful after success.
            val uri : Uri = Uri.fromFile(File(destinationName))

            val resultIntent = Intent(Intent.ACTION_VIEW)
            resultIntent.setDataAndType(uri, "audio/*")

            // Adding ContainerActivity's declared parent chain gives Back from the launched viewer
            // a route into the app.
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addParentStack(ContainerActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)
            val resultPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(resultPendingIntent)

            // Every later notify uses the same beatmapID, so each stage replaces this entry
            // instead of adding a new one.
            notificationManager.notify(beatmapID, notificationBuilder.build())

            /* Check the path to be created */
            val path = File(Util.getPathToSave(context))
            // The folder is created before downloading, because the unzip step writes into it.
            if(!path.exists())
                path.mkdirs()


            OsuAPI.downloadBeatMap(context, beatmapObject, {
                progress: Int ->
                Log.w("Beatmap: $beatmapID", progress.toString())

                // Progress is treated as a percentage of 100. For example, 42 shows a bar at
                // 42/100 and the text "…: 42%".
                notificationBuilder.setProgress(100, progress, false)
                notificationBuilder.setContentInfo(getString(R.string.downloading)+": $progress%")
                notificationManager.notify(beatmapID, notificationBuilder.build())
            }, {
                // A true error flag means the download failed. Otherwise tmpFile is the downloaded
                // archive, which is handed to unzip.
                error: Boolean, tmpFile: String ->
                if(error) {
                    // Setting the progress to 0/0 with indeterminate off removes the bar, and the
                    // info text is cleared.
                    notificationBuilder.setProgress(0, 0, false)
                    notificationBuilder.setContentInfo("")
                    notificationBuilder.setContentText(getString(R.string.err_downloading) + " " +
                            beatmapObject.artist + " - " +
                            beatmapObject.title)
                    notificationManager.notify(beatmapID, notificationBuilder.build())
                } else {
                    notificationBuilder.setProgress(0,0,true)
                    notificationBuilder.setContentInfo(getString(R.string.unzipping))
                    notificationManager.notify(beatmapID,notificationBuilder.build())
                    // This is the same path as destinationName, so the output matches the URI the
                    // notification opens.
                    val to = Util.getPathToSave(context)+audioFileName(beatmapObject)
                    Util.unzip(tmpFile, to, {
                        // A true argument is handled as an unzip failure.
                        if(it) {
                            // The temporary archive is deleted whether or not the unzip succeeded.
                            File(tmpFile).delete()
                            notificationBuilder.setProgress(0,0,false)
                            notificationBuilder.setContentText(getString(R.string.err_unzipping)+
                                            " "+
                                            beatmapObject.artist+
                                            " - "+
                                            beatmapObject.title)
                            notificationBuilder.setContentInfo("")
                            notificationManager.notify(beatmapID, notificationBuilder.build())
                        } else {
                            File(tmpFile).delete()
                            notificationBuilder.setProgress(0,0,false)
                            notificationBuilder.setContentInfo("")
                            notificationBuilder.setContentText(getString(R.string.success)+
                                            ": "+
                                            beatmapObject.artist+
                                            " - "+
                                            beatmapObject.title)
                            notificationManager.notify(beatmapID, notificationBuilder.build())
                        }
                    })
                }
            })
        }
    }

    /**
     * Slashes and backslashes become underscores, so the artist and title cannot add path
     * separators.
     */
    private fun audioFileName(beatmapObject: BeatMapObject): String =
            (beatmapObject.artist + " - " + beatmapObject.title)
                    .replace('/', '_')
                    .replace('\\', '_') + ".mp3"
}
