/*
 * Creates osugmap.db at schema version 1 with two tables, each row keyed by an autoincrementing id
 * and the text columns named by DBUserData and DBCookies.
 */
package com.lorvolia.osugmap.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Holds the saved user (DBUserData) and the saved session cookies (DBCookies).
 */
class DBHelper(context: Context) : SQLiteOpenHelper(context, "osugmap.db", null, 1) {
    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE ${DBUserData.table_name} (id INTEGER PRIMARY KEY AUTOINCREMENT, ${DBUserData.username} TEXT, ${DBUserData.password} TEXT)")
        db.execSQL("CREATE TABLE ${DBCookies.table_name} (id INTEGER PRIMARY KEY AUTOINCREMENT, ${DBCookies.cookie} TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
