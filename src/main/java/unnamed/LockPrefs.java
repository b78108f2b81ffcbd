/*
 * Stores one user's lock settings in a preference file named "lock_prefs" plus encrypt(uid), so
 * each uid gets its own file. Values that were never set default to 5 for leave_num, false for set
 * and "" for same_account.
 */
package unnamed;

import android.content.Context;

import com.raltator.android.app.encrypt.PasswordEncrypt;

public class LockPrefs extends PreferenceStore{
    private String memberIdKey = "member_id";

    private String resetKey = "reset";
    private String phoneNumKey = "phone_num";
    private String setKey = "set";
    private String sameAccountKey = "same_account";
    private String showLockKey = "show_lock";
    private String leaveNumKey = "leave_num";

    protected LockPrefs(Context context ,String name) {
        super(context, "lock_prefs" + PasswordEncrypt.encrypt(name));
    }

    /**
     * Each call builds a new instance with its own pending editor, so values put here are stored
     * only when commit is called on the same instance.
     */
    public static LockPrefs open(Context context, String uid) {
        return new LockPrefs(context, uid);
    }

    public void setLeaveNum(int leaveNum){
        putInt(leaveNumKey, leaveNum);
    }
    public void setReset(Boolean reset){
        putBoolean(resetKey, reset);
    }
    public void setSameAccount(String sameAccount){
        putString(sameAccountKey, sameAccount);
    }

    public void setSet(Boolean set){
        putBoolean(setKey, set);
    }

    public boolean isSet(){
        return getBoolean(setKey, false);
    }

    public String getSameAccount(){
        return getString(sameAccountKey, "");
    }
    public void setShowLock(Boolean showLock){
        putBoolean(showLockKey, showLock);
    }
    public int getLeaveNum(){
        return getInt(leaveNumKey,5);
    }
}
