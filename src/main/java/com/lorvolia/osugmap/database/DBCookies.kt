/*
 * Names the table and text column where DBHelper keeps session cookies.
 */
package com.lorvolia.osugmap.database

object DBCookies {
    const val table_name = "cookies"
    const val colNullable = "cookie"
    const val cookie = "cookie"
}
