package com.raltator.android.app.encrypt;

import android.provider.Settings;

import com.renvevan.qfgj.comm.App;

import java.math.BigInteger;
import java.security.SecureRandom;

import unnamed.UserPrefs;

/**
 * Builds a per-install device id that is kept in UserPrefs after the first call.
 */
public class OpenUDID {
    public static String getOpenUDID() {
        Boolean storeUDID = false;

        UserPrefs prefs = UserPrefs.getInstance(App.getInstance());
        String udid = prefs.getOpenUdid();
        if (udid != null && !"".equals(udid)) {
            storeUDID = true;
        } else {
            storeUDID = false;
            udid = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Fall back to a random id when the android id is missing, the known emulator value or too short
        if (null == udid || udid.equals("9774d56d682e549c") || udid.length()<15) {
            SecureRandom random = new SecureRandom();
            // 64 random bits in hex, padded with leading zeros to 16 characters.
            udid = String.format("%016x", new BigInteger(64,random));
            storeUDID = false;
        }

        // Only ids that were not read from the prefs are written back; the value is not committed
        // here.
        if (!storeUDID) {
            prefs.setOpenUdid(udid);
        }

        // The "a" prefix is added on every call and is never stored.
        return "a"+udid;
    }
}
