/*
 * Exposes digest and cipher routines from the native "encrypt" library through one lazily created
 * instance. The library loads when the class is first initialized, before any native method can
 * run. Two composite hashes are built here in Java by chaining native digests; the other methods
 * pass straight through to native code.
 */
package com.raltator.android.app.encrypt;

public class JniEncryptI {
    private static JniEncryptI instance;
    private JniEncryptI(){}

    static {
        System.loadLibrary("encrypt");
    }

    public static JniEncryptI instance() {
        if(null == instance) {
            instance = new JniEncryptI();
        }
        return instance;
    }

    public String aes256(String key, String context) {
        return aes256FromJNI(key, context);
    }

    public String checkPasswordEncrypt(String context, String transform) {
        return sha256(sha256(context) + transform);
    }

    public String setPasswordEncrypt(String context, String test) {
        return setPasswordFromJNI(context, test);
    }

    public String sha1(String context) {
        return sha1FromJNI(context);
    }

    public String sha256(String context) {
        return sha256FromJNI(context);
    }

    /**
     * Uses the same chain as checkPasswordEncrypt, except that the inner digest is sha1 instead of
     * sha256.
     */
    public String sinaEncrypt(String context, String transform) {
        return sha256(sha1(context) + transform);
    }

    public native String aes256FromJNI(String key, String context);
    public native String unimplementedAes256FromJNI(String key, String context);
    public native String setPasswordFromJNI(String context, String transform);
    public native String unimplementedSetPasswordFromJNI(String context, String transform);
    public native String sha1FromJNI(String context);
    public native String unimplementedSha1FromJNI(String context);
    public native String sha256FromJNI(String context);
    public native String unimplementedSha256FromJNI(String context);
}
