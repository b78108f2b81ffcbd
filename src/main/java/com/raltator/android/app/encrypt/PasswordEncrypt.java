/*
 * Keeps a per-user lock record in UserPrefs, checks gestures against it and wraps the native hash
 * routines used for passwords. saveInfo writes the whole record; updateGesture, openGesture and
 * closeGesture rewrite parts of it; checkGesture, gestureIsOpen and gestureIsSetted read it back.
 * Every writer commits straight away. Each segment comes from encrypt, so the fixed offsets hold
 * only while encrypt returns exactly PWDLENGTH characters.
 */
package com.raltator.android.app.encrypt;

import com.renvevan.qfgj.comm.App;

import java.security.NoSuchAlgorithmException;

import unnamed.CipherUtil;
import unnamed.DigestUtil;
import unnamed.UserPrefs;

// The stored value is three hashes of PWDLENGTH chars each; the second holds the gesture, the third the open flag.
public class PasswordEncrypt {
    public static final int PWDLENGTH = 32;
    /**
     * Looks up the record keyed by the given string itself. It returns true only when that record
     * is longer than one segment and its first segment equals encrypt(password). An empty string
     * returns false without a lookup.
     */
    public static boolean gestureIsSetted(String password) {
        boolean flag = false;
        if(!"".equals(password)) {
            String gesturePwd = App.userPrefs.getCurrent(password);
            if(gesturePwd.length() > PWDLENGTH && encrypt(password).equals(gesturePwd.substring(0, PWDLENGTH))) {
                flag = true;
            }
        }
        return flag;
    }
    /**
     * Writes nothing when password, phoneNum or sameAccount is null or empty. The record key is
     * the uid as text, so uid 0 gives the key "0".
     */
    public static void saveInfo(String password, String phoneNum, String sameAccount, String userName){
        if(password == null || "".equals(password) || phoneNum == null || "".equals(phoneNum) || sameAccount == null || "".equals(sameAccount)){
            return;
        }
            UserPrefs userPrefs = UserPrefs.getInstance(App.getInstance());
        userPrefs.setCurrent(""+userPrefs.getUid(), encrypt(password)+encrypt(phoneNum)+encrypt(sameAccount));
            userPrefs.commit();
    }

    /**
     * Keeps the first and third segments and replaces the middle one. The stored record must be at
     * least 96 characters long, or substring throws StringIndexOutOfBoundsException.
     */
    public static void updateGesture(String password) {
        UserPrefs userPrefs = UserPrefs.getInstance(App.getInstance());
        String current = userPrefs.getCurrent(""+userPrefs.getUid());
        String part1 = current.substring(0, PWDLENGTH);
        String part3 = current.substring(64, 96);
        userPrefs.setCurrent("" + userPrefs.getUid(), part1+encrypt(password)+part3);
        userPrefs.commit();
    }

    public static boolean checkGesture(String gesture) {
        String password;
        UserPrefs userPrefs = UserPrefs.getInstance(App.getInstance());
        password = userPrefs.getCurrent(""+App.userPrefs.getUid());

        // Only a record of exactly 96 characters is compared; a missing record reads as "" and
        // gives false.
        if(password.length() == (PWDLENGTH*3)) {
            gesture = encrypt(gesture);
            return gesture.equals(password.subSequence(PWDLENGTH, PWDLENGTH*2));
        }
        return false;
    }

    public static boolean gestureIsOpen() {
        String password = "";
        UserPrefs userPrefs = UserPrefs.getInstance(App.getInstance());
        password = userPrefs.getCurrent(""+App.userPrefs.getUid());
        if(password.length() == (PWDLENGTH*3)) {
            return encrypt("1").equals(password.subSequence(PWDLENGTH*2, PWDLENGTH * 3));
        }
        return false;
    }

    /**
     * Needs a record of at least 64 characters. The first two segments are kept and the third is
     * set to encrypt("0"); openGesture does the same with "1", the value gestureIsOpen looks for.
     */
    public static void closeGesture() {
        UserPrefs userPrefs = UserPrefs.getInstance(App.getInstance());
        String current = userPrefs.getCurrent(""+userPrefs.getUid());
        String part1 = current.substring(0, PWDLENGTH);
        String part2 = current.substring(PWDLENGTH, PWDLENGTH*2);
        userPrefs.setCurrent("" + userPrefs.getUid(), part1 + part2 + encrypt("0"));
        userPrefs.commit();
    }

    public static void openGesture() {
        UserPrefs userPrefs = UserPrefs.getInstance(App.getInstance());
        String current = userPrefs.getCurrent(""+userPrefs.getUid());
        String part1 = current.substring(0, PWDLENGTH);
        String part2 = current.substring(PWDLENGTH, PWDLENGTH*2);
        userPrefs.setCurrent("" + userPrefs.getUid(), part1 + part2 + encrypt("1"));
        userPrefs.commit();
    }

    /**
     * Encodes, then digests. On NoSuchAlgorithmException it returns the value assigned last, which
     * may be the unhashed input.
     */
    public static String encrypt(String context) {
        try {
            context = CipherUtil.encode(context);
            context = DigestUtil.digest(context);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return context;
    }

    /**
     * Chains the device id from OpenUDID through native sha256 and then App.deriveKey; getOpenUDID
     * may buffer a new id into UserPrefs along the way.
     */
    public static String key() {
        String openUDID = OpenUDID.getOpenUDID();
        String key = JniEncryptI.instance().sha256(openUDID);
        return App.getInstance().deriveKey(key);
    }

    public static  String checkPasswordEncrypt(String context, String transform) {
        return JniEncryptI.instance().checkPasswordEncrypt(context,transform);
    }

    public static String setPasswordEncrypt(String context, String transform) {
        return JniEncryptI.instance().setPasswordEncrypt(context,transform);
    }

    public static  String sinaEncrypt(String context, String transform) {
        return JniEncryptI.instance().sinaEncrypt(context,transform);
    }
}
