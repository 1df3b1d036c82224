/*
 * Shows the preference screen from preferences.xml and forwards clicks on the directory picker and
 * logout entries to the hosting ISettingsFragmentListener. The listener is set only through
 * getInstance. An instance built any other way has a null listener, and its defaults and click
 * forwarding are then skipped. saveDirectoryPreference is the way back in: the host calls it with
 * the path picked in DirectoryPickerActivity.
 */
package com.lorvolia.osugmap

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import com.lorvolia.osugmap.views.DirectoryPickerPreference

class SettingsFragment: PreferenceFragment() {
    private var listener: ISettingsFragmentListener? = null

    companion object {
        fun getInstance(listener: ISettingsFragmentListener): SettingsFragment {
            val frag = SettingsFragment()
            frag.listener = listener
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Preferences must be added before the handle calls, since each one looks its entry up by
        // key.
        addPreferencesFromResource(R.xml.preferences)
        setDefaultValues()

        handleSaveButton()
        handleLogoutButton()
        handleVersionText()
        handleReleaseDate()
    }

    private fun setDefaultValues() {
        listener?.let {
            // With readAgain false, defaults are applied only on the first run, leaving values the
            // user already set.
            PreferenceManager.setDefaultValues(it.context, R.xml.preferences, false)
        }
    }

    private fun handleSaveButton() {
        val saveTo = findPreference("directory_picker") as DirectoryPickerPreference
        saveTo.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                listener?.onOpenDirectoryPickerDialog()
                // Returning false leaves the click to the preference's default handling as well.
                return false
            }
        })
    }

    private fun handleLogoutButton() {
        val logout = findPreference("logout")
        logout.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                listener?.onLogoutPressed()
                return false
            }
        }
    }

    private fun handleVersionText() {
        val version = findPreference("version")
        version.summary = getString(R.string.current_version) + ": 3.4Ku"
    }

    private fun handleReleaseDate() {
        val rls = findPreference("release_date")
        rls.summary = "03.11.2016"
    }

    fun saveDirectoryPreference(path: String) {
        // The cast throws if the screen has no DirectoryPickerPreference under this key.
        val saveTo = findPreference("directory_picker") as DirectoryPickerPreference
        saveTo.savePath(path); saveTo.summary = path
    }
}
