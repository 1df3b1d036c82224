/*
 * Runs HTTP work off the main thread and hands results to callbacks. Get returns a page body and
 * reports Location headers. Post sends a form body and returns the response with its Set-Cookie
 * values. GetBitmap decodes an image, and DownloadFile streams a response into a file while
 * reporting percentage progress. Get, Post and GetBitmap are AsyncTasks that start from their own
 * constructors, while DownloadFile starts its own thread; Get and DownloadFile can attach the
 * shared Util.cookies list through setCookies.
 */
package com.lorvolia.osugmap.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object HttpRequest {
    /**
     * Joins every entry of Util.cookies with semicolons; for example, a and b give "a;b" once
     * dropLast removes the trailing separator. An empty list yields an empty Cookie header.
     */
    private fun setCookies(c: HttpURLConnection) {
        var cookies = ""
        for (it in Util.cookies)
            cookies += it + ";"

        cookies = cookies.dropLast(1)
        Log.i("COOKIE", cookies)
        c.setRequestProperty("Cookie", cookies)
    }

    class Get(
        val path: String,
        val callback: (String?) -> Unit,
        val redirectHeader: (String) -> Unit = { _ -> },
        val useCookies: Boolean = false
    ) : AsyncTask<Unit, Unit, Unit>() {

        // Filled on the worker thread and read in onPostExecute on the main thread; null means an
        // IOException ended the request.
        var result: String? = null

        init {
            // Construction starts the task, so callers never call execute themselves; AsyncTask
            // rejects a second execute on the same instance.
            execute()
        }

        override fun doInBackground(vararg params: Unit) {
            result = getContent()
        }

        private fun getContent(): String? {
            try {
                val url = URL(path)
                val c = url.openConnection() as HttpURLConnection
                c.setRequestMethod("GET")
                c.setReadTimeout(10000)
                if (useCookies)
                    setCookies(c)

                c.connect()
                // Each Location value goes to redirectHeader on the worker thread, before the body
                // is read; the safe call covers the null key of the status line.
                c.headerFields?.forEach { (key, values) ->
                    values.forEach {
                        if (key?.toLowerCase().equals("location"))
                            redirectHeader(it)
                    }
                }
                // A newline is appended after every line, so a non-empty body always ends with
                // one.
                val rd = BufferedReader(InputStreamReader(c.inputStream))
                val sb = StringBuilder()
                var line = rd.readLine()
                while (line != null) {
                    sb.append(line + "\n")
                    line = rd.readLine()
                }
                rd.close()

                return sb.toString()
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        }

        override fun onPostExecute(result: Unit?) {
            // The Unit parameter carries nothing; the stored field is what reaches the callback.
            callback(this.result)
        }
    }

    class Post(
        val path: String,
        val urlParams: String,
        val callback: (String?) -> Unit,
        val cookieCallback: (arr: ArrayList<String>) -> Unit
    ) : AsyncTask<Unit, Unit, Unit>() {

        private var result: String? = null
        /**
         * Raw Set-Cookie values. They reach cookieCallback after callback even when the request
         * failed, and the list may then be empty.
         */
        private val cookiesArray = ArrayList<String>()

        init {
            execute()
        }

        override fun doInBackground(vararg params: Unit) {

            try {
                val postData = urlParams.toByteArray()
                val postDataLength = postData.size
                val url = URL(path)
                val c = url.openConnection() as HttpURLConnection
                c.setDoOutput(true)
                // Without redirect following, the headers read below belong to the first response,
                // so its Set-Cookie values are kept.
                c.setInstanceFollowRedirects(false)
                c.setRequestMethod("POST")
                c.setReadTimeout(10000)
                c.setRequestProperty("Accept", "*/*")
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                c.setRequestProperty("Content-Length", postDataLength.toString())
                c.setUseCaches(false)
                // Opening the output stream already connects, so the body is sent here and the
                // later connect call does nothing more.
                DataOutputStream(c.outputStream).use { it.write(postData) }

                c.connect()

                c.headerFields?.forEach { (key, values) ->
                    values.forEach {
                        if (key?.toLowerCase().equals("set-cookie"))
                            cookiesArray.add(it)

                    }
                }
                val rd = BufferedReader(InputStreamReader(c.inputStream))
                val sb = StringBuilder()
                var line = rd.readLine()
                while (line != null) {
                    sb.append("$line\n")
                    line = rd.readLine()
                }
                rd.close()

                result = sb.toString()
            } catch (e: IOException) {
                e.printStackTrace()
                // On failure, the exception message, which may be null, goes to callback in place
                // of a body.
                result = e.message
            }
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            callback(this.result)
            cookieCallback(cookiesArray)
        }
    }

    class GetBitmap(
        val path: String,
        val callback: (Bitmap) -> Unit
    ) :
        AsyncTask<Unit, Unit, Bitmap>() {

        init {
            execute()
        }

        /**
         * Any exception leaves the bitmap null, and decodeStream also returns null for data it
         * cannot decode.
         */
        override fun doInBackground(vararg params: Unit): Bitmap? {
            var myBitmap: Bitmap? = null
            try {
                val url = URL(path)
                val input = (url.openConnection() as HttpURLConnection).apply {
                    doInput = true
                    connect()
                }.inputStream
                myBitmap = BitmapFactory.decodeStream(input)
                input.close()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return myBitmap
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            // A null bitmap skips the callback entirely, so callers get no failure signal.
            if (result != null)
                callback(result)
        }
    }

    class DownloadFile(
        val context: Context,
        val path: String,
        destinationName: String,
        val progress: (Int) -> Unit,
        val done: (Boolean, String) -> Unit,
        val useCookies: Boolean = true
    ) {

        private var error = false
        /**
         * Built once from the save directory and destinationName; done always reports this path.
         */
        private val tmpFile = Util.getPathToSave(context) + destinationName

        init {
            checkDir()
            delFile()
            // With useCookies set and at most one cookie stored, no download starts and done
            // reports an error with an empty path, synchronously inside the constructor.
            if (Util.cookies.size <= 1 && useCookies)
                done(true, "")
            else
                // Download on a worker thread; callbacks run under this instance's lock
                Thread(object : Runnable {
                    override fun run() {
                        // Progress updates and the final done call both run on this worker thread,
                        // not the main thread.
                        doInBackground { progress ->
                            synchronized(this@DownloadFile) {
                                onProgressUpdate(progress)
                            }
                        }

                        synchronized(this@DownloadFile) {
                            onPostExecute()
                        }
                    }
                }).start()
        }


        fun doInBackground(publishProgress: (Int) -> Unit) {
            var c: HttpURLConnection? = null
            var input: InputStream? = null
            var output: FileOutputStream? = null
            try {
                val url = URL(path)
                c = url.openConnection() as HttpURLConnection
                if (useCookies)
                    setCookies(c)

                c.connect()
                input = c.inputStream
                output = FileOutputStream(tmpFile)

                // contentLength is -1 when the server sends no length, which the progress check
                // treats as unknown.
                val fileLength = c.contentLength.toLong()
                var total: Long = 0
                val data = ByteArray(1024)
                var count: Int
                var lastProgress = 0
                do {
                    count = input.read(data)
                    if (count == -1)
                        break
                    else {
                        total += count
                        output.write(data, 0, count)
                        // Progress is an integer percentage. For example, 1024 of 2048 bytes gives
                        // 50. It is published only when the value changes, and stays 0 when the
                        // server sends no length.
                        val currentProgress = if (fileLength > 0) (total * 100 / fileLength).toInt() else 0
                        if (lastProgress != currentProgress) {
                            publishProgress(currentProgress)
                            lastProgress = currentProgress
                        }
                    }


                } while (true)

                // The finally block closes these again, which also covers the failure path.
                output.close()
                input.close()
                c.disconnect()

            } catch (e: Exception) {
                e.printStackTrace()
                // Any partial file stays on disk; done still receives tmpFile, with the error flag
                // set.
                error = true
            } finally {
                output?.close()
                input?.close()
                c?.disconnect()
            }

        }

        fun onProgressUpdate(progress: Int) {
            this.progress(progress)
        }

        fun onPostExecute() {
            // The first argument is true when the download failed and false when it succeeded.
            done(error, tmpFile)

        }

        private fun checkDir() {
            val dir = File(Util.getPathToSave(context))
            // The result of mkdirs is not checked, so a failure shows up later as an error when
            // the output file is opened.
            if (!dir.isDirectory)
                dir.mkdirs()
        }

        private fun delFile() {
            val f = File(tmpFile)
            // Removes a file left from an earlier run so it cannot be reported as this download;
            // delete simply returns false when no file exists.
            f.delete()

        }
    }
}
