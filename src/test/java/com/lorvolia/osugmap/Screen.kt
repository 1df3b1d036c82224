/*
 * Shared helpers for the Robolectric tests: they start the app on StandInSite, act as a user on
 * the sign-in screen, and read screens back as the texts a user sees. Network replies arrive on
 * other threads, so waitFor and settle pump the main looper to let their callbacks run.
 */
package com.lorvolia.osugmap

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorvolia.osugmap.util.OsuAPI
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import standin.StandInSite

/** The texts of the shown views, as a user reads them (a hint where a field is empty). */
fun shownTexts(view: View): List<String> = when {
    // GONE or INVISIBLE views drop out with all their children.
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    // An empty field with hint "Username" gives ["Username"]; with neither text nor hint it adds
    // nothing.
    view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}

/** Runs the main looper until the condition holds, while the app's requests run on their threads. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        // Fails with IllegalStateException after 15 seconds.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        // Runs tasks that request threads posted to the main thread, so their callbacks land
        // between checks.
        ShadowLooper.idleMainLooper()
    }
}

/** Lets requests that are still running end. */
fun settle() = repeat(15) { Thread.sleep(20); ShadowLooper.idleMainLooper() }

/** Starts the app against the stand-in site, as the launcher opens it. */
fun startApp(): ContainerActivity {
    // Must come before the activity starts, since its first requests read baseURL; reading url
    // also starts the server the first time.
    OsuAPI.baseURL = StandInSite.url
    return Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
}

/** Signs in through the sign-in screen as a user does. */
fun signIn(activity: ContainerActivity, username: String = "tester", password: String = "secret") {
    activity.findViewById<EditText>(R.id.etUsername).setText(username)
    activity.findViewById<EditText>(R.id.etPassword).setText(password)
    activity.findViewById<Button>(R.id.btnSignIn).performClick()
}

/** Signs in and waits for the beatmaps screen's first page: ten maps, nine sets. */
fun beatmapsList(activity: ContainerActivity = startApp()): RecyclerView {
    signIn(activity)
    waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 9 }
    return activity.findViewById(R.id.recyclerView)
}

/** Settings' list of entries: save folder, log out, version, release date. */
fun settingsList(settings: SettingsContainer): android.widget.ListView =
        settings.fragmentManager.findFragmentById(R.id.activity_settings_container).view!!.findViewById(android.R.id.list)
