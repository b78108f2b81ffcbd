package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.renvevan.qfgj.product.stock.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own stock picks, kept per user in UserPrefs. Each entry is "name,code", newest last.
 */
public class OwnChooseStockStore {
	/**
	 * The shsz codes of these two are what isHighRisk compares against.
	 */
	public static final StockInfo SH_INDEX = new StockInfo("000001", "上证指数", "sh000001", "");

	public static final StockInfo SZ_INDEX = new StockInfo("399001", "深证成指", "sz399001", "");

	private UserPrefs prefs;

	private List<String> entries = new ArrayList<String>();

	public OwnChooseStockStore(Context context) {
		prefs = UserPrefs.getInstance(context);
	}

	/** The list of the user logged in now. */
	private String key() {
		// For example, uid 42 gives the key "own_choose_stock42"; after a login change the store
		// follows the new user.
		return "own_choose_stock" + prefs.getUid();
	}

	/** True for the Shanghai and Shenzhen indices. */
	public static boolean isHighRisk(String shszCode) {
		return SH_INDEX.stock_code_shsz.equals(shszCode) || SZ_INDEX.stock_code_shsz.equals(shszCode);
	}

	/** Read from the preferences on each call, so every store of the user sees the others' changes. */
	public List<String> getStockEntries() {
		// The returned list is the store's own and is refilled on every call.
		entries.clear();
		// An absent or empty pref gives one empty piece, which is skipped.
		for (String entry : prefs.getPref(key()).split(";")) {
			if (!entry.isEmpty()) {
				entries.add(entry);
			}
		}
		return entries;
	}

	public List<String> getStockCodes() {
		List<String> codes = new ArrayList<String>();
		for (String entry : getStockEntries()) {
			// Each entry must contain a comma; the code is the second comma-separated field.
			codes.add(entry.split(",")[1]);
		}
		return codes;
	}

	/** Returns false when the stock is already in the list. */
	public boolean addStock(StockInfo stock) {
		// getStockCodes reloads entries, so the new stock is appended to the currently stored
		// list.
		if (getStockCodes().contains(stock.stock_code)) {
			return false;
		}
		entries.add(stock.stock_name + "," + stock.stock_code);
		save();
		return true;
	}

	public void removeStock(StockInfo stock) {
		// Codes and entries come from the same read, so the index matches in both.
		int index = getStockCodes().indexOf(stock.stock_code);
		if (index >= 0) {
			entries.remove(index);
			save();
		}
	}

	private void save() {
		// Entries are joined by ";" in list order, so the newest stays last.
		prefs.setPref(key(), TextUtils.join(";", entries));
		prefs.commit();
	}
}
