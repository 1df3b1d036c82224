/*
 * A Settings preference that can store a picked folder path as its own value.
 */
package com.lorvolia.osugmap.views

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet

/**
 * The save-folder entry of Settings; the chosen path is kept under its key, "directory_picker",
 * where Util.getPathToSave reads it.
 */
class DirectoryPickerPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    fun savePath(path: String) {
        // Writes only when the preference is persistent.
        persistString(path)
    }
}
