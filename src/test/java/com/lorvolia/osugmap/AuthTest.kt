/*
 * Robolectric tests of sign-in, session reuse and log-out, run against StandInSite through the
 * Screen.kt helpers and checked through what the screen shows and what Util has saved.
 */
package com.lorvolia.osugmap

import android.widget.EditText
import com.lorvolia.osugmap.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the saved username, or null when loadUserData reports an error; it only sees a value
     * delivered before loadUserData returns.
     */
    private fun savedUser(): String? {
        var user: String? = null
        Util.loadUserData(context) { error, username, _ -> if (!error) user = username }
        return user
    }

    @Test
    fun signInShowsBeatmapsAndTheNextStartSkipsSignIn() {
        val activity = startApp()
        beatmapsList(activity)
        assertNull(activity.findViewById(R.id.etUsername))
        assertEquals("tester", savedUser())
        assertTrue(Util.cookies.any { it.startsWith("session_id=") })

        val next = startApp()
        // Lets the second start's first page load before checking which screen it shows.
        settle()
        assertNotNull(next.findViewById(R.id.recyclerView))
        assertNull(next.findViewById(R.id.etUsername))
    }

    @Test
    fun wrongPasswordStaysOnSignInAndStoresNothing() {
        val activity = startApp()
        // StandInSite answers a wrong password with 200 but no cookies, so saveCookies refuses and
        // the fragment shows its error toast.
        signIn(activity, password = "wrong")
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.err_sign_in) }
        settle()
        assertNotNull(activity.findViewById(R.id.etUsername))
        assertNull(activity.findViewById(R.id.recyclerView))
        assertNull(savedUser())
        assertFalse(Util.loadCookies(context))
    }

    @Test
    fun logOutClearsTheSessionAndReturnsToSignIn() {
        beatmapsList()
        val settings = Robolectric.buildActivity(SettingsContainer::class.java).setup().get()
        // Position 1 is the Log out entry in Settings' list.
        settingsList(settings).performItemClick(null, 1, 0)
        assertEquals(ContainerActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // The session is gone from memory and from the database, and the saved user with it.
        assertTrue(Util.cookies.isEmpty())
        assertFalse(Util.loadCookies(context))
        assertNull(savedUser())

        val next = startApp()
        settle()
        assertNotNull(next.findViewById<EditText>(R.id.etUsername))
        assertNull(next.findViewById(R.id.recyclerView))
    }
}
