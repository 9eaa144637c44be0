/*
 * Keeps the current auth token in a static field. It loads the token lazily from Settings on first
 * read, writes it through to Settings on every set, and can build random 20-character tokens.
 */
package com.evrovan.nearbylive.data;

import com.evrovan.nearbylive.data.utils.Settings;

import java.security.SecureRandom;
import java.util.Random;

public final class AuthToken {
    private static String _current = "";
    private static boolean _hasReadFromSettings;

    public static String getCurrent() {
        if (!_hasReadFromSettings) {
            _current = Settings.readSetting("AuthToken", "");
            _hasReadFromSettings = true;
        }

        return _current;
    }

    public static void setCurrent(String value) {
        _current = value;
        _hasReadFromSettings = true;
        Settings.saveSetting("AuthToken", value);
    }

    public static boolean getHasToken() {
        // True only when a non-empty token is stored and Session reports a login.
        return getCurrent().length() > 0 && Session.isLoggedIn();
    }

    public static String generateTemporaryToken() {
        Random r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // nextInt(25) yields 0 to 24, so each character code lies between 60 and 84.
            sb.append((char) (r.nextInt(25) + 60));
        }

        return sb.toString();
    }
}
