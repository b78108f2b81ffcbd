/*
 * Wraps one private SharedPreferences file. Getters read the file directly. Putters write into a
 * single editor that is created on first use and kept across commits, so nothing put is stored or
 * visible to getters until commit() runs, and commit() before any put does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	protected PreferenceStore(Context context, String name){
		prefs=context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void ensureEditor(){
		if(editor==null){
			editor=prefs.edit();
		}
	}

	protected int getInt(String key, int defValue){
		return prefs.getInt(key, defValue);
	}

	protected long getLong(String key, long defValue){
		return prefs.getLong(key, defValue);
	}

	protected String getString(String key, String defValue){
		return prefs.getString(key, defValue);
	}

	/**
	 * Writes synchronously and blocks until the file is saved.
	 */
	public void commit() {
		if (editor != null) {
			editor.commit();
		}
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	protected void putInt(String key, int value){
		ensureEditor();
		editor.putInt(key, value);
	}

	protected void putLong(String key, long value){
		ensureEditor();
		editor.putLong(key, value);
	}

	protected void putString(String key, String value){
		ensureEditor();
		editor.putString(key, value);
	}

	protected void putBoolean(String key, boolean value) {
		ensureEditor();
		editor.putBoolean(key, value);
	}
}
