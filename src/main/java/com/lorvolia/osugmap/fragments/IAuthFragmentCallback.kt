/*
 * Declares the two no-argument callbacks that a host implements, onAuthed and onHideKeyboard.
 */
package com.lorvolia.osugmap.fragments

interface IAuthFragmentCallback {
    fun onAuthed()
    fun onHideKeyboard()
}
