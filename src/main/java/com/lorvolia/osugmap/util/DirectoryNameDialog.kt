/*
 * Asks for a directory name in an alert dialog that opens as soon as the object is built. The
 * result goes to onResult. Title and button labels come from the supplied getString lookup, which
 * is called with resource ids.
 */
package com.lorvolia.osugmap.util

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.EditText
import com.lorvolia.osugmap.R

class DirectoryNameDialog(val context: Context, val inflater: LayoutInflater, val onResult: (Boolean, String) -> Unit, val getString: (Int) -> String) {
    init {
        showDialog()
    }

    private fun showDialog() {
        val dialogBuilder = AlertDialog.Builder(context)
        val dialogView = inflater.inflate(R.layout.dialog_directory_name, null)
        dialogBuilder.setView(dialogView)
        val etDirectoryName =
                dialogView.findViewById<EditText>(R.id.etDirectoryName)
        dialogBuilder.setIcon(R.drawable.ic_logo)
        dialogBuilder.setTitle(getString(R.string.enter_dir_name))
        dialogBuilder.setPositiveButton(getString(R.string.create)) { _, _ ->
            onResult(true, etDirectoryName.text.toString())
        }
        dialogBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
            onResult(false, "")
        }
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }
}
