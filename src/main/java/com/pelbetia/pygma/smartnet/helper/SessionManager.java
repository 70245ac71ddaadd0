/*
 * Wraps a private SharedPreferences file that holds one boolean login flag. LoginActivity sets it
 * to true after a successful login.
 */
package com.pelbetia.pygma.smartnet.helper;

import android.content.Context;
import android.content.SharedPreferences;

// Keeps whether the user is logged in
public class SessionManager {

    private static final String PREF_NAME = "SmartNetLogin";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        // apply() writes to disk asynchronously, but later reads through pref see the new value at
        // once.
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        // The flag reads false when it has never been set, for example on a fresh install.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
