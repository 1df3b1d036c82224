package com.lorvolia.osugmap

import android.content.Context

/**
 * Implemented by the activity hosting SettingsFragment; ictx supplies the Context used to apply
 * preference defaults.
 */
interface ISettingsFragmentListener {
    val ictx: Context
    fun onLogoutPressed()
    fun onOpenDirectoryPickerDialog()
}
