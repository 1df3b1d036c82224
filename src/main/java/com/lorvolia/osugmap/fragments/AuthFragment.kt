/*
 * Shows the sign-in screen and reports a finished sign-in to its host through
 * IAuthFragmentCallback. On start it first tries the saved session cookies and, if they load,
 * skips the form at once; otherwise it fills the fields from the saved user and waits for the
 * button. The button posts the credentials to the site's /session address and replaces
 * Util.cookies with the response's Set-Cookie values. It keeps those cookies and the credentials
 * only if saveCookies accepts them.
 */
package com.lorvolia.osugmap.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.lorvolia.osugmap.R
import com.lorvolia.osugmap.util.HttpRequest
import com.lorvolia.osugmap.util.OsuAPI
import com.lorvolia.osugmap.util.Util

class AuthFragment : Fragment() {
    /**
     * Set in onCreateView, which the fragment lifecycle runs before onActivityCreated, so the !!
     * reads there find it.
     */
    private var mainView: View? = null
    /**
     * Set only by getInstance; on a fragment made any other way the callback calls are skipped.
     */
    private var callback: IAuthFragmentCallback? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater!!.inflate(R.layout.fragment_auth, container, false)
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A saved session signs in again without typing.
        if (Util.loadCookies(context)) {
            callback?.onAuthed()
            return
        }
        val etUsername = mainView!!.findViewById<EditText>(R.id.etUsername)
        val etPassword = mainView!!.findViewById<EditText>(R.id.etPassword)
        Util.loadUserData(context) { error, username, password ->
            if (!error) {
                etUsername.setText(username)
                etPassword.setText(password)
            }
        }
        mainView!!.findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            callback?.onHideKeyboard()
            signIn(etUsername.text.toString(), etPassword.text.toString())
        }
    }

    private fun signIn(username: String, password: String) {
        val params = "username=" + Util.encodeURL(username) + "&password=" + Util.encodeURL(password)
        HttpRequest.Post("${OsuAPI.baseURL}/session", params, {}) { setCookies ->
            Util.cookies.clear()
            // Util.cookies was just cleared, so an earlier session's cookies never mix with the
            // new ones.
            for (cookie in setCookies)
                Util.cookies.add(Util.parseCookie(cookie))
            // saveCookies refuses fewer than two cookies, which is what a refused sign-in gives.
            if (Util.saveCookies(context)) {
                Util.saveUserData(context, username, password)
                callback?.onAuthed()
            } else {
                Toast.makeText(context, R.string.err_sign_in, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        fun getInstance(callback: IAuthFragmentCallback): AuthFragment {
            return AuthFragment().also {
                it.callback = callback
            }
        }
    }
}
