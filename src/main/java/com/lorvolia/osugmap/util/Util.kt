/*
 * Holds app-wide helpers around shared state: the in-memory cookie list and the current query
 * text. Credentials and cookies are stored through DBHelper; each method opens its own database
 * and closes it in finally, so callers need no setup. saveCookies writes the list as one
 * semicolon-joined row, and loadCookies splits the rows back into the list. The rest are small
 * helpers for building URLs, finding the save directory, extracting zips and starting a
 * QueryHandler search.
 */
package com.lorvolia.osugmap.util

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import com.lorvolia.osugmap.database.DBCookies
import com.lorvolia.osugmap.database.DBHelper
import com.lorvolia.osugmap.database.DBUserData
import com.lorvolia.osugmap.objects.BeatMapObject
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object Util {

    /**
     * Shared by saveCookies, loadCookies and removeCookies; loadCookies fills it with pieces that
     * contain no ';'.
     */
    val cookies = ArrayList<String>()
    var currentQuery = ""
    /**
     * Evaluated once, when Util is first used, from the external storage root, and ends with a
     * slash.
     */
    val defaultPathToSave = "${Environment.getExternalStorageDirectory()}/GetBM/"

    fun getPathToSave(context: Context): String {
        val sPref = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns the value stored under "directory_picker", or defaultPathToSave when none is
        // set.
        return sPref.getString("directory_picker", defaultPathToSave)
    }

    fun parseCookie(src: String): String {
        var result = src
        // Keeps only the text before the first ';', so "a=1; Path=/" gives "a=1"; a string without
        // ';' comes back whole.
        val pos = src.indexOf(";")
        if (pos != -1)
            result = src.substring(0, pos)
        return result
    }

    fun saveUserData(context: Context, username: String, password: String) {
        val dbHelper = DBHelper(context)
        val db = dbHelper.writableDatabase
        try {
            val values = ContentValues()
            values.put(DBUserData.username, username)
            values.put(DBUserData.password, password)
            // Each call inserts a new row and keeps the older ones.
            db.insert(DBUserData.table_name, DBUserData.colNullable, values)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.close()
            dbHelper.close()
        }
    }

    fun loadUserData(context: Context, onLoaded: (Boolean, String, String) -> Unit) {
        var username: String? = null
        var password: String? = null
        val dbHelper = DBHelper(context)
        val db = dbHelper.readableDatabase
        try {
            val c = db.query(DBUserData.table_name, null, null, null, null, null, null, null)
            if (c != null) {
                if (c.moveToFirst()) {
                    // Every row is visited and later rows overwrite earlier values, so
                    // loadUserData uses the last stored pair.
                    do {
                        for (cn in c.columnNames) {
                            val index = c.getColumnIndex(cn)
                            if (cn == DBUserData.username)
                                username = c.getString(index)
                            else if (cn == DBUserData.password)
                                password = c.getString(index)
                        }
                    } while (c.moveToNext())
                }
                c.close()
            }

            // The first argument is false only when both values were found; a missing value or an
            // exception gives true with empty strings.
            if (username != null && password != null) {
                onLoaded(false, username!!, password!!)
            } else {
                onLoaded(true, "", "")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            onLoaded(true, "", "")
        } finally {
            db.close()
            dbHelper.close()
        }
    }

    fun removeUserData(context: Context) {
        val dbHelper = DBHelper(context)
        val db = dbHelper.writableDatabase
        try {
            db.delete(DBUserData.table_name, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.close()
            dbHelper.close()
        }
    }

    fun saveCookies(context: Context): Boolean {

        // An empty list or a list with one entry is not saved, and the method returns false.
        if (cookies.size <= 1) {
            return false
        }

        var text = ""
        for (cookie in cookies) {
            // Each cookie is followed by ';', so ["a=1","b=2"] becomes "a=1;b=2;".
            text += cookie + ";"
        }

        val dbHelper = DBHelper(context)
        val db = dbHelper.writableDatabase
        try {
            val values = ContentValues()
            values.put(DBCookies.cookie, text)
            db.insert(DBCookies.table_name, DBCookies.colNullable, values)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.close()
            dbHelper.close()
        }

        return true
    }

    fun loadCookies(context: Context): Boolean {
        var ret = false
        // Clearing first means the list holds only what the database has; each stored row is
        // appended in turn.
        cookies.clear()

        val dbHelper = DBHelper(context)
        val db = dbHelper.readableDatabase
        try {
            val c = db.query(DBCookies.table_name, null, null, null, null, null, null, null)
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        for (cn in c.columnNames) {
                            val index = c.getColumnIndex(cn)
                            if (cn == DBCookies.cookie) {
                                val data = c.getString(index)
                                val arr = data.split(";")
                                for (cookie in arr)
                                    // The trailing ';' written by saveCookies leaves an empty last
                                    // piece, which is skipped here.
                                    if (cookie.isNotEmpty())
                                        cookies.add(cookie)
                                // ret becomes true once any cookie column is read, even if it held
                                // no non-empty pieces.
                                ret = true
                            }
                        }
                    } while (c.moveToNext())
                }
                c.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.close()
            dbHelper.close()
        }
        return ret
    }

    fun removeCookies(context: Context) {
        // Clears both the in-memory cookies and the stored ones.
        cookies.clear()
        val dbHelper = DBHelper(context)
        val db = dbHelper.writableDatabase
        try {
            db.delete(DBCookies.table_name, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.close()
            dbHelper.close()
        }
    }

    fun encodeURL(src: String): String {
        // Uses form encoding: a space becomes "+", and non-ASCII characters become UTF-8 percent
        // escapes.
        return URLEncoder.encode(src, "UTF-8")
    }

    fun minMaxDiff(type: String, min: Int, max: Int): String {
        // Both bounds zero means no filter and adds nothing. Otherwise ("x", 1, 5) gives
        // "x=(1%2C5)&", where %2C is an encoded comma; the trailing & lets several pieces be
        // joined.
        if (min == 0 && max == 0) return ""
        return "${type}=(${min}%2C${max})&"
    }

    // Extracts the first .mp3 entry of the archive to the given path
    fun unzip(source: String, to: String, done: (Boolean) -> Unit) {
        var error = true
        var zin: ZipInputStream? = null
        try {
            val fin = FileInputStream(source)
            zin = ZipInputStream(fin)
            var ze: ZipEntry? = zin.nextEntry
            while (ze != null) {
                Log.i("UNZIPPER", ze.name)
                // Matches the text anywhere in the entry name; the loop stops after the first
                // copy.
                if (ze.name.contains(".mp3")) {
                    val fout = FileOutputStream(to)
                    val buffer = ByteArray(8192)
                    var len = zin.read(buffer)
                    while (len != -1) {
                        fout.write(buffer, 0, len)
                        len = zin.read(buffer)
                    }
                    fout.close()
                    zin.closeEntry()
                    // error becomes false only after the whole entry has been copied.
                    error = false
                    break
                }
                ze = zin.nextEntry
            }

            zin.closeEntry()
        } catch (e: Exception) {

        } finally {
            zin?.close()
        }
        // done receives true when no matching entry was found or an exception was swallowed, and
        // false after a successful copy.
        done(error)
    }

    fun makeQuery(query: String, callback: (BeatMapObject) -> Unit, offset: Int = 0, finish: () -> Unit = {}) {
        // The handler sends its requests from its constructor, so nothing else has to be called on
        // it; the default finish does nothing.
        QueryHandler(query, callback = callback, finish = finish, offset = offset)
    }

}
