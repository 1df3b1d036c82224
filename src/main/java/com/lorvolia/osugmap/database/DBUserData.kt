/*
 * Names the table and text columns where DBHelper keeps the signed-in user.
 */
package com.lorvolia.osugmap.database

object DBUserData {
    const val table_name = "user_data"
    const val colNullable = "username"
    const val username = "username"
    const val password = "password"
}
