package com.lorvolia.osugmap

import android.content.Context

/**
 * Implemented by the activity hosting SettingsFragment; context supplies the Context used to apply
 * preference defaults.
 */
interface ISettingsFragmentListener {
    val context: Context
    fun onLogoutPressed()
    fun onOpenDirectoryPickerDialog()
}
