/*
 * Lets the user browse the file system, starting at the saved download path, and return a chosen
 * directory to the caller. getDirectoryList reads a folder, records it as currentPath and shows it
 * in the header. loadDirectoryToAdapter refills the list with that folder whenever a directory row
 * is tapped or the up button is pressed. The menu can create a subfolder in currentPath through a
 * name dialog. On choose, the activity finishes with RESULT_OK and the path in the savePath extra.
 */
package com.lorvolia.osugmap

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.lorvolia.osugmap.adapters.RVDirectoryPickerAdapter
import com.lorvolia.osugmap.util.DirectoryNameDialog
import com.lorvolia.osugmap.util.FileManager
import com.lorvolia.osugmap.util.Util
import java.io.File

class DirectoryPickerActivity: AppCompatActivity() {
    private var currentPath: File? = null

    private var tvCurrentPath: TextView? = null
    private var rvAdapter: RVDirectoryPickerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_choose)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tvCurrentPath = findViewById<TextView>(R.id.tvCurrentPath)

        // Must run after tvCurrentPath is looked up, because getDirectoryList writes the starting
        // path into that label only if the label is already set.
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rvDirectoryPicker)
        recyclerView.setHasFixedSize(true)
        val lm = LinearLayoutManager(this)
        recyclerView.layoutManager = lm

        val cPath = File(Util.getPathToSave(this))
        val adapter = RVDirectoryPickerAdapter(getDirectoryList(cPath), { ContextCompat.getDrawable(this, it) }) { loadDirectoryToAdapter(it) }
        recyclerView.adapter = adapter
        rvAdapter = adapter
    }

    private fun getDirectoryList(path: File): ArrayList<File> {
        val result = ArrayList<File>()
        // Subdirectories come first, then files, each in the order FileManager returns them.
        result.addAll(FileManager.getDirectoryList(path))
        result.addAll(FileManager.getFileList(path))
        // Every load goes through here, so up, create and choose act on the folder last listed.
        currentPath = path
        tvCurrentPath?.let {
            it.text = path.absolutePath
        }
        return result
    }

    private fun loadDirectoryToAdapter(path: File) {
        // Taps on files are ignored; only directories replace the list.
        if (path.isDirectory) {
            // The new list is read before the old entries are cleared, and the adapter's own list
            // is refilled in place rather than replaced.
            val list = getDirectoryList(path)
            rvAdapter?.let {
                it.directories?.clear()
            }
            rvAdapter?.let {
                it.directories?.addAll(list)
            }
            rvAdapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("PrivateResource")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home // back up action
            -> {
                currentPath?.let {
                    val parentFile = it.parentFile
                    // Up stops one level below the root: for /storage the parent is /, which is
                    // not loaded, so the list stays on /storage.
                    if (parentFile != null && parentFile.path != "/") {
                        loadDirectoryToAdapter(parentFile)
                    }
                }
            }
            R.id.action_create_directory // create action
            -> {
                DirectoryNameDialog(this, layoutInflater, callback@ {done, directoryName ->
                    val cPath = currentPath
                    if (done && cPath != null) {
                        FileManager.createDirectory(cPath, directoryName)
                        // Reloading the same folder makes the new subfolder appear. A cancelled
                        // dialog (done false) changes nothing.
                        loadDirectoryToAdapter(cPath)
                    }
                }, { getString(it) })
            }
            R.id.action_choose_directory // choose action
            -> {
                val cPath = currentPath
                if (cPath != null) {
                    val intent = Intent()
                    // The path is returned with a trailing slash, so /sdcard/osu becomes
                    // /sdcard/osu/.
                    intent.putExtra("savePath", "${cPath.path}/")
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.directory_picker_controls, menu)
        return true
    }
}
