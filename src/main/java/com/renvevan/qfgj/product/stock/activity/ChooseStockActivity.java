/*
 * Lets the user search for a stock and pick one, showing either a search-result list or a list of
 * recently chosen stocks. Text edits are debounced through a Handler message that calls
 * applyQuery, which switches the visible list through setState and passes the query to the search
 * adapter. Choosing a stock from either list stores it in user preferences, hands it on as the
 * "stock_info" extra (as a result or by starting StockActivity), moves its code to the front of a
 * comma-separated history of at most 30 codes, and closes the screen. onCreate must run initViews
 * before loadHistory and setState, because both use the views and adapters.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.sqlite.DBHelperStock;
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.adapter.ChooseStockAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppLog;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

public class ChooseStockActivity extends SuperActivity implements
		View.OnClickListener, ChooseStockAdapter.OnStockSelectListener {
	private static final String TAG = "ChooseStockActivity";

	/**
	 * The only message type; a pending one is removed before each new one is queued, so at most
	 * one query waits at a time.
	 */
	private static final int MSG_QUERY = 1;

	private View titleContainer;
	private EditText searchEditText;

	private ListView stockListView;
	private ChooseStockAdapter searchAdapter;

	private ListView historyListView;
	private ChooseStockAdapter historyAdapter;

	private InputMethodManager inputMethodManager;

	/**
	 * 0 shows the history view and 1 shows search results; setState maps these values to view
	 * visibility.
	 */
	private int state = 0;

	private boolean fromStockActivity = false;
	/**
	 * Stock codes in most-recent-first order, mirroring the comma-joined string kept in user
	 * preferences.
	 */
	private List<String> historyCodes = new ArrayList<String>();

	/**
	 * Bound to the looper of the thread that builds the activity (the main thread), so applyQuery
	 * can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUERY:
				String queryString = (String) msg.obj;

				applyQuery(queryString);

				break;

			default:
				break;
			}
		}
	};

	private void applyQuery(String queryString) {
		int oldState = getState();
		// Any non-empty trimmed query selects state 1. For example, "60" gives 1, while "" gives 0
		// and returns to the history view.
		int newState = !ResourceUtils.isEmpty((CharSequence) queryString) ? 1 : 0;

		if (newState != oldState) {
			setState(newState);
		}

		AppLog.error(TAG, "queryString = " + queryString);

		// An empty query leaves the search adapter's last query in place; its list is only hidden.
		if (newState == 1) {
			searchAdapter.setQueryString(queryString);
		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		// Records whether the field held non-blank text before the edit, which decides the delay
		// chosen in afterTextChanged.
		private boolean hasText;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			String query = searchEditText.getText().toString().trim();
			hasText = !ResourceUtils.isEmpty((CharSequence) query);
		}

		@Override
		public void afterTextChanged(Editable s) {
			String query = searchEditText.getText().toString().trim();

			// Edits to existing text wait 100 ms so that keystroke bursts collapse into one query,
			// while the first character typed into a blank field is sent at once. For example,
			// typing "6" into an empty field gives delay 0, then "60" gives delay 100.
			sendQueryDelayed(query, hasText ? 100 : 0);
		}
	};

	private void sendQueryDelayed(String query, long delayTime) {
		// Removing the pending message first means only the latest text is ever queried.
		handler.removeMessages(MSG_QUERY);

		Message msg = handler.obtainMessage(MSG_QUERY, query);
		handler.sendMessageDelayed(msg, delayTime);
	}

	@Override
	public void netFinishOk(String methodID, String requestID, String message) {
	}

	private void initViews() {

		titleContainer = findViewById(R.id.title_container);

		stockListView = (ListView) findViewById(R.id.stock_list);
		searchAdapter = new ChooseStockAdapter(this);
		searchAdapter.setListener(this);
		stockListView.setAdapter(searchAdapter);
		stockListView.setHeaderDividersEnabled(false);
		stockListView.setFooterDividersEnabled(false);

		historyListView = (ListView) findViewById(R.id.history_stock_list);
		historyAdapter = new ChooseStockAdapter(this);
		historyAdapter.setListener(this);
		historyListView.setAdapter(historyAdapter);
		historyListView.setHeaderDividersEnabled(false);
		historyListView.setFooterDividersEnabled(false);

		searchEditText = (EditText) findViewById(R.id.search);
		searchEditText.addTextChangedListener(searchWatcher);

		findViewById(R.id.stock_list_forbidden).setOnClickListener(this);
		findViewById(R.id.stock_search_cancel).setOnClickListener(this);
		findViewById(R.id.clear_stock_search).setOnClickListener(this);
	}

	/**
	 * Rebuilds historyCodes and the history list from the stored codes, looking each one up in the
	 * stock database. An empty stored string leaves both untouched.
	 */
	private void loadHistory() {
		String history = App.userPrefs.getStockSearchHistory();

		if (!ResourceUtils.isEmpty((CharSequence) history)) {
			// For example, "a,b" yields two codes in the most-recent-first order that
			// onStockSelected wrote.
			String[] codes = history.split(",");
			DBHelperStock dbHelper = DBManager.getInstance()
					.getDBHelperStock();
			ArrayList<StockInfo> stockinfos = new ArrayList<StockInfo>();

			for (String code : codes) {
				// Appends without clearing, so a second call would repeat entries; onCreate calls
				// this method once.
				historyCodes.add(code);
				stockinfos.add(dbHelper.getStockInfo(code));
			}

			historyAdapter.setList(stockinfos);
		}
	}

	@Override
	protected void initBar() {
		super.initBar();
	}

	public int getState() {
		return state;
	}

	/**
	 * State 0 shows the history list and its title only when saved codes exist, and state 1 hides
	 * both and shows the results. Any other value is stored but changes no views.
	 */
	public void setState(int state) {
		this.state = state;

		switch (state) {
		case 0:
			stockListView.setVisibility(View.GONE);

			if (historyCodes.size() > 0) {
				historyListView.setVisibility(View.VISIBLE);
				titleContainer.setVisibility(View.VISIBLE);
			} else {
				historyListView.setVisibility(View.GONE);
				titleContainer.setVisibility(View.GONE);
			}

			break;

		case 1:
			historyListView.setVisibility(View.GONE);
			stockListView.setVisibility(View.VISIBLE);
			titleContainer.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	}

	/**
	 * Called by either adapter when a row is chosen.
	 */
	@Override
	public void onStockSelected(StockInfo stockInfo) {
		App.userPrefs.setStockInfo(stockInfo);
		try{
			AppLog.error(TAG,"stockInfo="+stockInfo.stock_name);
			AppLog.error(TAG,"stockInfo="+App.userPrefs.getStockInfo().stock_name);
		}catch (Exception e){
			e.printStackTrace();
		}
		Intent result = new Intent();
		result.putExtra("stock_info", stockInfo);

		// When the screen was opened from StockActivity, the stock goes back as the activity
		// result. Otherwise StockActivity is started with CLEAR_TOP and SINGLE_TOP, which reuse an
		// existing instance on the back stack and deliver the intent to it.
		if (!fromStockActivity) {
			result.setClass(this, StockActivity.class);
			result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(result);
		} else {
			setResult(RESULT_OK, result);
		}

		// A repeated code moves to the front instead of being duplicated. For example, history
		// a,b,c becomes b,a,c when b is chosen.
		if (historyCodes.contains(stockInfo.stock_code)) {
			historyCodes.remove(stockInfo.stock_code);
			historyCodes.add(0, stockInfo.stock_code);
		} else {
			// With 30 entries already present, the last (oldest) one is dropped before the new
			// code is added, so the history never exceeds 30.
			if (historyCodes.size() == 30) {
				historyCodes.remove(historyCodes.size() - 1);
			}

			historyCodes.add(0, stockInfo.stock_code);
		}

		// Joins the codes with commas and no trailing separator, matching the split in
		// loadHistory.
		String newHistory = "";

		for (int i = 0; i < historyCodes.size(); i++) {
			if (i == 0) {
				newHistory += historyCodes.get(i);
			} else {
				newHistory += "," + historyCodes.get(i);
			}
		}

		// Written before finish so that the next opening of the screen loads the updated order.
		App.userPrefs.setStockSearchHistory(newHistory);
		App.userPrefs.commit();

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stock_list_forbidden:
			Intent intent = new Intent();
			String sessionId = UserPrefs.getInstance(this).getSessionId();

			intent.putExtra("title", ResourceUtils.getString(R.string.stock_list_forbidden_title));
			intent.putExtra(
					"url",
					RequestInfo.S_DISALLOW_LIST
							.getOperationType() + "?session_id="
							+ sessionId);
			intent.setClass(this, WebActivity.class);
			
			startActivity(intent);

			break;

		case R.id.stock_search_cancel:
			finish();
			break;

		case R.id.clear_stock_search:
			// Empties the search adapter and both the stored and in-memory history, then hides the
			// same views that setState(0) hides when there is no history. The state value itself
			// is not changed.
			searchAdapter.setList(new ArrayList<StockInfo>());

			App.userPrefs.setStockSearchHistory("");
			App.userPrefs.commit();

			historyCodes.clear();
			historyListView.setVisibility(View.GONE);
			titleContainer.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside the focused search field, the soft keyboard is hidden; the event
		// is still dispatched normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& searchEditText.isFocused()) {
			if (!ResourceUtils.isTouchInView(ev.getRawX(), ev.getRawY(), searchEditText)) {
				inputMethodManager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This flag decides both how a chosen stock is delivered and whether finish plays the
		// slide-down exit animation.
		fromStockActivity = getIntent().getBooleanExtra(
				"from_stock_activity", false);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_stock);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		initViews();
		loadHistory();

		// Starts on the history view; this must come after initViews and loadHistory because it
		// reads the views and historyCodes.
		setState(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new Timer thread is created on every resume and shows the keyboard after 300 ms.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(searchEditText, 0);
			}
		}, 300);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release by calling finish, so the overridden finish still applies
		// its exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();

		// The exit animation plays only when the screen was opened from StockActivity.
		if (fromStockActivity) {
			overridePendingTransition(R.anim.anim_no, R.anim.anim_down);
		}
	}
}
