/*
 * Prints the visible texts of a fresh start, after its first requests settle, between marker
 * lines; it asserts nothing.
 */
package com.lorvolia.osugmap

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start: opens the app on the stand-in site and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = startApp()
        settle()
        println(shownTexts(activity.window.decorView).joinToString("\n", "--- screen ---\n", "\n--------------"))
    }
}
