/*
 * Robolectric tests of the Settings screen and its folder picker: the shown entries, browsing and
 * creating folders, and choosing one, then seeing it saved through Util.getPathToSave and shown in
 * Settings.
 */
package com.lorvolia.osugmap

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.lorvolia.osugmap.adapters.RVDirectoryPickerAdapter
import com.lorvolia.osugmap.util.Util
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val saveFolder get() = File(Util.getPathToSave(RuntimeEnvironment.getApplication()))

    /**
     * Each test starts from an empty save folder, so the picker lists only what the test creates.
     */
    @Before
    fun emptySaveFolder() { saveFolder.deleteRecursively() }

    /** Settings opened from ContainerActivity's menu. */
    private fun openSettings(): SettingsContainer {
        val activity = startApp()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        // Settings is built from the intent the menu click started, as the system would.
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(SettingsContainer::class.java, intent).setup().get()
    }

    /** The folder picker as Settings' save-folder entry opens it, on a save folder holding "Songs". */
    private fun openPicker(settings: SettingsContainer): DirectoryPickerActivity {
        // "Songs" is made before opening so the picker has one folder to list.
        File(saveFolder, "Songs").mkdirs()
        // Position 0 is the Save folder entry, which opens the picker for a result.
        settingsList(settings).performItemClick(null, 0, 0)
        val intent = shadowOf(settings).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(DirectoryPickerActivity::class.java, intent).setup().get()
    }

    private fun names(picker: DirectoryPickerActivity) =
            (picker.findViewById<RecyclerView>(R.id.rvDirectoryPicker).adapter as RVDirectoryPickerAdapter)
                    .directories.map { it.name }

    private fun nameDialog(picker: DirectoryPickerActivity, name: String, button: Int) {
        shadowOf(picker).clickMenuItem(R.id.action_create_directory)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etDirectoryName)!!.setText(name)
        dialog.getButton(button).performClick()
        // Runs any work the button left on the main looper before the caller checks the list.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun settingsShowVersionAndReleaseDate() {
        val texts = shownTexts(settingsList(openSettings()))
        // Each entry gives its title, then its summary if it has one.
        assertEquals(listOf("Save folder", "Log out", "Version", "Current version: 3.4Ku", "Release date", "03.11.2016"), texts)
    }

    @Test
    fun chosenFolderIsSavedAndShown() {
        val settings = openSettings()
        val picker = openPicker(settings)
        assertEquals(listOf("Songs"), names(picker))

        val list = picker.findViewById<RecyclerView>(R.id.rvDirectoryPicker)
        // Tapping a folder opens it; New is then created inside Songs.
        list.getChildAt(0).performClick()
        val songs = File(saveFolder, "Songs")
        assertEquals(songs.path, picker.findViewById<TextView>(R.id.tvCurrentPath).text)
        nameDialog(picker, "New", DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("New"), names(picker))
        // Home goes up one level, back to the save folder.
        shadowOf(picker).clickMenuItem(android.R.id.home)
        assertEquals(saveFolder.path, picker.findViewById<TextView>(R.id.tvCurrentPath).text)
        // Lets the list lay out its new rows before child 0, Songs again, is tapped.
        ShadowLooper.idleMainLooper()
        list.getChildAt(0).performClick()
        // Chooses the folder now open; the returned path ends in a separator.
        shadowOf(picker).clickMenuItem(R.id.action_choose_directory)

        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(songs.path + "/", result.getStringExtra("savePath"))
        // Handing the result to Settings is what stores the path.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, result)
        assertEquals(songs.path + "/", Util.getPathToSave(settings))
        ShadowLooper.idleMainLooper()
        // Index 1 is the Save folder entry's summary, now the chosen path.
        assertEquals(songs.path + "/", shownTexts(settingsList(settings))[1])
    }

    @Test
    fun cancelAndAnExistingNameCreateNothing() {
        val picker = openPicker(openSettings())
        nameDialog(picker, "Other", DialogInterface.BUTTON_NEGATIVE)
        nameDialog(picker, "Songs", DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Songs"), names(picker))
        // Checks the disk too: neither Other nor a second Songs was created.
        assertEquals(listOf("Songs"), saveFolder.list()!!.toList())
    }
}
