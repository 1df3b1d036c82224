/*
 * Hosts SettingsFragment and carries out the actions it requests through
 * ISettingsFragmentListener: opening DirectoryPickerActivity for a result, and logging out. A
 * picked path comes back in onActivityResult and is handed to the fragment to store and display.
 */
package com.lorvolia.osugmap

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.widget.Toast
import com.lorvolia.osugmap.util.Util

class SettingsContainer: AppCompatActivity(), ISettingsFragmentListener {
    private val REQUEST_DIRECTORY_PICK = 1

    private var settingsFragment: SettingsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_container)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        loadSettingsFragment()
    }

    private fun loadSettingsFragment() {
        try {
            settingsFragment = SettingsFragment.getInstance(this)
            // The framework fragmentManager is used because SettingsFragment is an
            // android.preference PreferenceFragment, not a support fragment. If setup throws, a
            // toast is shown and ContainerActivity is started.
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.activity_settings_container, settingsFragment)
            fragmentTransaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, R.string.err_opening_settings, Toast.LENGTH_SHORT).show()
            val intent = Intent(this, ContainerActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any RESULT_OK result that carries data is treated as a picked directory; requestCode is
        // not compared.
        if (data != null && resultCode == RESULT_OK) {
            val path = data.getStringExtra("savePath")
            settingsFragment?.saveDirectoryPreference(path)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // ISettingsFragmentListener

    override val context: Context
        get() = this

    override fun onLogoutPressed() {
        Util.removeCookies(this)
        Util.removeUserData(this)
        val intent = Intent(this, ContainerActivity::class.java)
        // The new intent's flags start at zero, so this yields just CLEAR_TOP. Any activities
        // above an existing ContainerActivity in the task are closed, and this activity finishes
        // as well.
        intent.flags = intent.flags + Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent); finish()
    }

    override fun onOpenDirectoryPickerDialog() {
        val intent = Intent(this, DirectoryPickerActivity::class.java)
        startActivityForResult(intent, REQUEST_DIRECTORY_PICK)
    }
}
