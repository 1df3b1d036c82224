/*
 * Hosts the app's main screen. It starts on AuthFragment, and once that fragment reports a
 * successful login through onAuthed, it replaces it with BeatmapsFragment in the same container.
 * The activity is the callback for both fragments and for the toolbar search view. Search queries,
 * keyboard hiding and beatmap download requests all come back here and are routed to the beatmaps
 * fragment, the input method service or DownloadBeatmap. The settings menu item opens
 * SettingsContainer.
 */
package com.lorvolia.osugmap

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.gms.ads.MobileAds
import com.lorvolia.osugmap.admob.AdMobHandler
import com.lorvolia.osugmap.fragments.AuthFragment
import com.lorvolia.osugmap.fragments.BeatmapsFragment
import com.lorvolia.osugmap.fragments.IAuthFragmentCallback
import com.lorvolia.osugmap.fragments.IBeatmapsFragmentCallback
import com.lorvolia.osugmap.util.DownloadBeatmap
import com.lorvolia.osugmap.util.ISearchViewCallback
import com.lorvolia.osugmap.util.SearchViewHandler

class ContainerActivity: AppCompatActivity(), IAuthFragmentCallback, IBeatmapsFragmentCallback, ISearchViewCallback {
    private lateinit var authFragment: AuthFragment
    private lateinit var beatmapsFragment: BeatmapsFragment
    private var currentFragment: Fragment? = null

    private lateinit var admobHandler: AdMobHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        admobHandler = AdMobHandler(this)
        // Both fragments are built once per onCreate with this activity as their callback.
        // beatmapsFragment is kept even while off screen, so onAuthed and onSearchBeatmap reuse
        // the same instance.
        authFragment = AuthFragment.getInstance(this)
        beatmapsFragment = BeatmapsFragment.getInstance(this)
        loadFragment(authFragment)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.container, menu)
        // The handler gets this activity as its ISearchViewCallback, so submitted queries arrive
        // in onSearchBeatmap.
        SearchViewHandler(menu, this)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            val intent = Intent(this, SettingsContainer::class.java)
            startActivity(intent); return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadFragment(fragment: Fragment) {
        try {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.content_container, fragment)
            fragmentTransaction.commit()
            // currentFragment is set only after commit returns. If the transaction throws, for
            // example because commit runs after the state is saved, the exception is printed and
            // the previous fragment stays shown.
            currentFragment = fragment
        } catch (e: Exception) { e.printStackTrace() }
    }

    // IAuthFragmentCallback
    override fun onAuthed() {
        loadFragment(beatmapsFragment)
    }

    // IBeatmapsFragmentCallback
    override fun onHideKeyboard() {
        val view: View? = currentFocus
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onDownloadBeatmap(beatmapID: Int) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The lambda lets DownloadBeatmap resolve string resource ids through this activity. An ad
        // is requested on every download, after the download object is created.
        DownloadBeatmap(this, beatmapID, manager, { getString(it) })
        admobHandler.showAd()
    }

    // ISearchViewCallback
    override fun onSearchBeatmap(query: String) {
        beatmapsFragment.newSearch(query)
    }
}
