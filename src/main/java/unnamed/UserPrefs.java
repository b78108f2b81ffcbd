/*
 * Process-wide store in the "UserPrefs" file for login, session, product, message and version
 * settings. Setters only buffer into the shared editor from PreferenceStore, so callers such as
 * PasswordEncrypt call commit() after writing. Objects and lists are kept as Gson JSON, with ""
 * meaning nothing is stored. Per-user records are filed under keys built with
 * PasswordEncrypt.encrypt.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.home.MsgList;
import com.renvevan.qfgj.mode.home.ShowProducts;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class UserPrefs extends PreferenceStore {
	private static UserPrefs instance;

	private UserPrefs(Context context) {
		super(context, "UserPrefs");
	}
	
	/**
	 * The first caller's context picks the preference file; later calls return that same instance
	 * and ignore their argument.
	 */
	public static UserPrefs getInstance(Context context) {
		if(instance==null) {
			instance=new UserPrefs(context);
		}
		return instance;
	}
	
	public boolean isAppGuide() {
		return getBoolean("app_guide", false);
	}
	
	public void setAppGuide(boolean release) {
		putBoolean("app_guide", release);
	}

	synchronized public void setCurrentTime(long currentTime){
		putLong("current_time", currentTime);
	}

	/**
	 * Before anything is stored, this returns the time of the call, not a fixed value.
	 */
	synchronized public long getCurrentTime(){
		return 	getLong("current_time", System.currentTimeMillis());
	}

	public void setLastPhone(String lastPhone) {
		putString("last_phone", lastPhone);
	}
	
	public String getLastPhone() {
		return getString("last_phone", "");
	}
	
	synchronized public void setShowLock(Boolean showLock){
		putBoolean("is_show_lock", showLock);
	}
	
	synchronized public Boolean isShowLock(){
		return getBoolean("is_show_lock",false);
	}
	
	public void setUid(long uid) {
		putLong("uid", uid);
	}
	
	/**
	 * The key is "current" followed by encrypt(username). A non-empty value is also copied to
	 * "prior", so prior holds the last non-empty record written for any user. Writing null or ""
	 * leaves prior untouched.
	 */
	public void setCurrent(String username,String current) {
		putString("current" + PasswordEncrypt.encrypt(username),current);
		if(current != null && !"".equals(current)) {
			setPrior(current);
		}
	}
	
	/**
	 * Returns "" when no record exists, which the length checks in PasswordEncrypt treat as not
	 * set.
	 */
	public String getCurrent(String username) {
		return getString("current" + PasswordEncrypt.encrypt(username),"");
	}
	
	public void setPrior(String current) {
		putString("prior",current);
	}
	
	public long getUid() {
		return getLong("uid", 0);
	}
	
	public void setRid(long uid) {
		putLong("rid", uid);
	}
	
	public long getRid() {
		return getLong("rid", 0);
	}
	
	public void setPhone(String phone) {
		putString("phone", phone);
	}
	
	public void setMsgLastTime(long time) {
		putLong("msg_last_time", time);
	}
	
	public long getMsgLastTime() {
		// -1 marks that no time was ever stored.
		return getLong("msg_last_time", -1L);
	}
	
	/**
	 * Wraps the key in the literal %3D on both sides, then turns each UTF-8 byte into one
	 * ISO-8859-1 character. An ASCII key such as "ab" is stored as "%3Dab%3D" unchanged, while "é"
	 * becomes two characters. If the conversion throws, "" is stored.
	 */
	public void setKeyCrypt(String key) {
		key = "%3D"+key+"%3D";
		String formatKey = "";
		try {
			formatKey = new String(key.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		putString("key_crypt",formatKey);
	}
	
	public String getPhone() {
		return getString("phone", "");
	}
	
	public String getRegisterMobile() {
		return getString("register_mobile", "");
	}
	
	public void setRegisterMobile(String phone) {
		putString("register_mobile", phone);
	}
	
	/**
	 * Reads any key in this file, including keys used by the named accessors, with "" as the
	 * default.
	 */
	public String getPref(String pref){
		return getString(pref, "");
	}
	
	public void setPref(String key, String pref){
		putString(key, pref);
	}

	public String getFlag() {
		return getString("flag", "ok");
	}
	
	public void setFlag(String flag) {
		putString("flag", flag);
	}
	
	/**
	 * Returns null when the stored string is empty; malformed JSON makes Gson throw
	 * JsonSyntaxException.
	 */
	public SfundbInfo getSfundbInfo(){
		String sfundbInfoJson = getString("sfundbInfo", "");
		return sfundbInfoJson.isEmpty() ? null : new Gson().fromJson(sfundbInfoJson, SfundbInfo.class);
	}
	
	/**
	 * A null info is stored as "", which getSfundbInfo turns back into null.
	 */
	public void setSfundbInfo(SfundbInfo info){
		if(null == info) {
			putString("sfundbInfo", "");
		} else {
			putString("sfundbInfo", new Gson().toJson(info));
		}
	}
	
	public StockInfo getStockInfo(){
		String stockInfoJson = getString("stockInfo", "");
		return stockInfoJson.isEmpty() ? null : new Gson().fromJson(stockInfoJson, StockInfo.class);
	}
	
	public void setStockInfo(StockInfo info){
		if(null == info) {
			putString("stockInfo", "");
		} else {
			putString("stockInfo", new Gson().toJson(info));
		}
	}

	public void setProductType(String productType) {
		putString("product_type", productType);
	}
	
	public String getProductType() {
		return getString("product_type", "");
	}
	
	public void setSessionOut(Boolean sessionOut){
		putBoolean("is_session_out", sessionOut);
	}
	
	public boolean isSessionOut(){
		return getBoolean("is_session_out",false);
	}
	
	public void setUnreadCount(int count){
		putInt("unread_count", count);
	}
	
	public Integer getUnreadCount(){
		return getInt("unread_count",0);
	}
	
	/**
	 * Follows the same empty-string rule as the other JSON fields: null clears the value, and
	 * getUserInfo returns null for it.
	 */
	public void setUserInfo(UserInfo userInfo){
	    if(null == userInfo) {
	        putString("user_info", "");
	    } else {
	        putString("user_info", new Gson().toJson(userInfo));
	    }
	}
	
	public UserInfo getUserInfo(){
        String userInfo = getString("user_info", "");
        return userInfo.isEmpty() ? null : new Gson().fromJson(userInfo, UserInfo.class);
	}
	
	public void setNeedVerify(Boolean needVerify){
	    putBoolean("is_need_verify", needVerify);
	}
	
	public Boolean isNeedVerify(){
	    return getBoolean("is_need_verify", false);
	}

	public void setLocked(boolean locked){
	    putBoolean("is_locked", locked);
	}

	public boolean isAutoLogin(){
	    return getBoolean("auto_login", false);
	}
	
	/**
	 * A null list and an empty list are both stored as "", so they cannot be told apart later.
	 */
	public void setMsgList(LinkedList<MsgList.Msg> msgList){
	    if(null == msgList || msgList.isEmpty()) {
            putString("msg_list", "");
        } else {
            putString("msg_list", new Gson().toJson(msgList));
        }
	}
	
	/**
	 * Gson writes a null list as the text "null", which getLastShowProducts reads back as null.
	 */
	public void setLastShowProductsList(List<ShowProducts.ProductState> stateList){
		putString("last_show_products", new Gson().toJson(stateList));
	}
	
	/**
	 * The TypeToken keeps the element type, so Gson builds ProductState objects instead of generic
	 * maps. With nothing stored, the empty string parses to null.
	 */
	public List<ShowProducts.ProductState> getLastShowProducts(){
		String lastShowProductJson = getString("last_show_products", "");
		Type type = new TypeToken<List<ShowProducts.ProductState>>(){}.getType();
		return new Gson().fromJson(lastShowProductJson, type);
	}
	
	public void setMsgNewCount(int count){
	    putInt("msg_new_count", count);
	}
    
    public void setMsgPageNum(int num){
        putInt("msg_page_num", num);
    }
    
    public void setStockUpdateTime(String time){
    	putString("stock_update_time", time);
    }
    
    public String getStockUpdateTime(){
    	return getString("stock_update_time", "");
    }
    
    public void setBrokerDbVersion(String version){
    	putString("broker_db_version", version);
    }
    
    public String getBrokerDbVersion(){
    	// Until a version is set, the default comes from a string resource, so it follows the
    	// resource bundled with the build.
    	return getString("broker_db_version", ResourceUtils.getString(R.string.DbBrokerVersionName));
    }
    
    public String getStockDbVersion(){
    	return getString("stock_db_version", ResourceUtils.getString(R.string.DbStockVersionName));
    }
    
    public void setLastSfundb(String lastSfundb){
    	putString("last_sfundb", lastSfundb);
    }
    
    public String getLastSfundb(){
    	return getString("last_sfundb", "");
    }
    
    public void setLastStock(String lastStock){
    	putString("last_stock", lastStock);
    }
    
    public String getLastStock(){
    	return getString("last_stock", "");
    }
    
	public void setQualificationFutures(String qualification_futures) {
		putString("qualification_futures", qualification_futures);
	}
	
	public String getQualificationFutures() {
		// Defaults to "N" when never set.
		return getString("qualification_futures", "N");
	}
	
	public void setLastIgnoredVersion(String lastIgnoredVersion){
		putString("last_ignored_version", lastIgnoredVersion);
	}
	
	public String getLastIgnoredVersion(){
		return getString("last_ignored_version", "");
	}
	
	public void setLastInstructedVersion(String lastInstructedVersion){
		putString("last_instructed_version", lastInstructedVersion);
	}
	
	public String getLastInstructedVersion(){
		return getString("last_instructed_version", "");
	}
	
	public void setModifyPhoneNewNumber(String modify_phone_new_number){
		putString("modify_phone_new_number", modify_phone_new_number);
	}
	
	public String getModifyPhoneImageCode(){
		return getString("modify_phone_image_code", "");
	}
	
	public void setModifyPhoneImageCode(String modify_phone_image_code){
		putString("modify_phone_image_code", modify_phone_image_code);
	}

	public String getStockSearchHistory() {
		return getString("stock_search_history", "");
	}

	public void setStockSearchHistory(String stockSearchHistory) {
		putString("stock_search_history", stockSearchHistory);
	}

	public void setOpenUdid(String openUdid) {
		putString("open_udid", openUdid);
	}

	public String getOpenUdid() {
		// Defaults to "", which OpenUDID treats as no stored id.
		return getString("open_udid", "");
	}

	public void setSessionId(String sessionId) {
		putString("session_id", sessionId);
	}

	public String getSessionId() {
		// Defaults to "0" when no session was saved; ProtocolAdapter sends this value in its
		// detail URL.
		return getString("session_id", "0");
	}
}
