/*
 * Lists the subdirectories or the files of a directory, skips any name starting with a dot, and
 * sorts the result by name without extension, ignoring case. It can also create a named
 * subdirectory. Exceptions are printed and swallowed, so callers get an empty or partial list
 * instead of an error.
 */
package com.lorvolia.osugmap.util

import java.io.File
import java.util.ArrayList
import java.util.Collections

object FileManager {
    fun getDirectoryList(currentDirectory: File): ArrayList<File> {
        // listFiles can return null for an unreadable path; the loop then throws inside the try,
        // and an empty list is returned.
        val dir = currentDirectory.listFiles()
        val dirs = ArrayList<File>()
        try{
            for (file in dir)
                if (file.isDirectory)
                    if(file.name[0] != '.') dirs.add(file)
        } catch (e: Exception){
            e.printStackTrace()
        }
        Collections.sort(dirs, FileComparator())
        return dirs
    }

    fun getFileList(currentDirectory: File): ArrayList<File>{
        val files = currentDirectory.listFiles()
        val filelist = ArrayList<File>()
        try {
            for(file in files)
                // Both checks apply: the file must not be hidden, and its name must not start with
                // a dot.
                if (file.isFile && !file.isHidden)
                    if(file.name[0] != '.') filelist.add(file)
        } catch (e: Exception){
            e.printStackTrace()
        }
        Collections.sort(filelist, FileComparator())
        return filelist
    }

    fun createDirectory(currentDirectory: File, directory: String): Unit{
        val newDir = File(currentDirectory.absolutePath+"/"+directory)
        try {
            // mkdirs also creates missing parents. An existing path is left as it is.
            if(!newDir.exists() && !newDir.isDirectory)
                newDir.mkdirs()

        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    class FileComparator : Comparator<File> {
        /**
         * "A.mp3" vs "b.txt" compares "A" with "b" and puts A first. "song.mp3" and "Song.osz"
         * compare equal, and the stable sort keeps their listing order.
         */
        override fun compare(f1: File, f2: File): Int =
                f1.nameWithoutExtension.compareTo(f2.nameWithoutExtension, true)
    }
}
