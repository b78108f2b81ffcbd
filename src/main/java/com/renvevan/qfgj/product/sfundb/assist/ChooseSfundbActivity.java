/*
 * Lets the user pick an item from a grouped catalogue or from a live search over it. onResume
 * shows the catalogue cached in App, or requests it; netFinishOk parses the reply, caches it and
 * refills the grouped list. Each edit of the search box schedules a filter through searchHandler;
 * 500 ms later viewStateHandler shows a flat list for several matches, a two-group view for one
 * match, or a no-result layout. Choosing an item whose stock_buy is "0" stores it in user prefs,
 * then either opens SfundbActivity or returns it as the result when launched with
 * from_stock_activity.
 */
package com.renvevan.qfgj.product.sfundb.assist;

import android.content.Context;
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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;
import com.renvevan.qfgj.product.sfundb.activity.SfundbActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.JsonRequestParser;
import unnamed.ResourceUtils;
import unnamed.SfundbGroupAdapter;
import unnamed.UserPrefs;

/**
 * Both grouped adapters and the flat search adapter call back into this activity, and the two
 * callbacks apply the same selection logic.
 */
public class ChooseSfundbActivity extends SuperActivity implements
		SfundbGroupAdapter.OnSfundbClickListener,
		SearchSfundbAdapter.OnItemClickListener {
	private View noResultLayout;
	private EditText searchEdit;
	private CExpandableListView stockListView;
	private SfundbGroupAdapter stockAdapter;
	/**
	 * Backing lists of the search grouped view; showSearchGroups refills them in place.
	 */
	private final ArrayList<String> searchGroupTitles = new ArrayList<String>();
	private final ArrayList<ArrayList<SfundbInfo>> searchGroupChildren = new ArrayList<ArrayList<SfundbInfo>>();
	private ExpandableListView searchGroupListView;
	private SfundbGroupAdapter searchGroupAdapter;
	private ListView searchListView;
	private SearchSfundbAdapter searchListAdapter;
	private InputMethodManager inputMethodManager;
	/**
	 * 0 is grouped browsing and 1 is search; the value changes only through setViewMode.
	 */
	private int viewMode = 0;
	private TextView forbiddenView;
	/**
	 * Matches from the last filter, passed to the flat search adapter through setList.
	 */
	private final ArrayList<SfundbInfo> searchResults = new ArrayList<SfundbInfo>();
	/**
	 * The full catalogue; showGroups refills it in place, and every search filters groupChildren.
	 */
	private final ArrayList<String> groupTitles = new ArrayList<String>();
	private final ArrayList<ArrayList<SfundbInfo>> groupChildren = new ArrayList<ArrayList<SfundbInfo>>();
	/**
	 * Read from the launching intent in onCreate; it chooses between returning a result and
	 * opening SfundbActivity, and it selects the exit animation.
	 */
	private boolean fromStockActivity = false;
	/**
	 * Message 1 carries the keyword. scheduleSearch removes any pending one first, so only the
	 * latest keyword is filtered.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ChooseSfundbActivity.this.searchGroups((String) msg.obj);
			}
		}
	};
	/**
	 * Acts only in search mode and chooses a view from the match count: more than 1 shows the flat
	 * list, exactly 1 the grouped list, and 0 the no-result layout. These messages are not
	 * cancelled, so every edit queues one more check.
	 */
	Handler viewStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ChooseSfundbActivity.this.getViewMode() == 1)
				if (ChooseSfundbActivity.this.searchListAdapter.getCount() > 1) {
					ChooseSfundbActivity.this.noResultLayout.setVisibility(View.GONE);
					ChooseSfundbActivity.this.searchListView.setVisibility(View.VISIBLE);
					ChooseSfundbActivity.this.searchGroupListView
							.setVisibility(View.GONE);
				} else if (ChooseSfundbActivity.this.searchListAdapter
						.getCount() == 1) {
					ChooseSfundbActivity.this.searchListView.setVisibility(View.GONE);
					ChooseSfundbActivity.this.noResultLayout.setVisibility(View.GONE);
					ChooseSfundbActivity.this.searchGroupListView
							.setVisibility(View.VISIBLE);
				} else {
					ChooseSfundbActivity.this.searchListView.setVisibility(View.GONE);
					ChooseSfundbActivity.this.noResultLayout.setVisibility(View.VISIBLE);
					ChooseSfundbActivity.this.searchGroupListView
							.setVisibility(View.GONE);
				}
		}
	};
	private TextWatcher searchWatcher = new TextWatcher() {
		private boolean wasNotEmpty;

		@Override
		public void afterTextChanged(Editable s) {
			String keyword = ChooseSfundbActivity.this.searchEdit.getText()
					.toString().trim();
			// The first character typed into an empty box searches at once; later edits wait 100
			// ms, so fast typing collapses into one filter.
			long delay = this.wasNotEmpty ? 100L: 0L;
			ChooseSfundbActivity.this.scheduleSearch(keyword, delay);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Records, before the edit is applied, whether the trimmed text was non-empty.
			this.wasNotEmpty = (!ResourceUtils.isEmpty((CharSequence) ChooseSfundbActivity.this.searchEdit
					.getText().toString().trim()));
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	};

	private void initViews() {
		this.noResultLayout = findViewById(R.id.textrelativelayout);
		this.noResultLayout.setVisibility(View.GONE);

		this.searchEdit = ((EditText) findViewById(R.id.search));
		this.searchEdit.addTextChangedListener(this.searchWatcher);

		this.stockListView = ((CExpandableListView) findViewById(R.id.sfundb_expandablelist));
		this.stockAdapter = new SfundbGroupAdapter(this, this.groupTitles,
				this.groupChildren);
		this.stockAdapter.setOnSfundbClickListener(this);
		this.stockListView.setAdapter(this.stockAdapter);
		this.stockListView.setHeaderDividersEnabled(false);
		this.stockListView.setFooterDividersEnabled(false);
		this.stockListView.setDivider(null);
		// Only pull-to-refresh is used here; with load-more off, footer touches are never handled.
		this.stockListView.setMoreEnable(false);

		this.searchListView = ((ListView) findViewById(R.id.sfundb_list));
		this.searchListAdapter = new SearchSfundbAdapter(this);
		this.searchListAdapter.setListener(this);
		this.searchListView.setAdapter(this.searchListAdapter);
		this.searchListView.setHeaderDividersEnabled(false);
		this.searchListView.setFooterDividersEnabled(false);

		this.searchGroupListView = ((ExpandableListView) findViewById(R.id.sfundb_search_expandablelist));
		this.searchGroupAdapter = new SfundbGroupAdapter(this,
				this.searchGroupTitles, this.searchGroupChildren);
		this.searchGroupAdapter.setOnSfundbClickListener(this);
		this.searchGroupListView.setAdapter(this.searchGroupAdapter);
		this.searchGroupListView.setHeaderDividersEnabled(false);
		this.searchGroupListView.setFooterDividersEnabled(false);
		this.searchGroupListView.setDivider(null);
		
		findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChooseSfundbActivity.this.finish();
					}
				});
		bindRefreshListener();
		
		// Hidden in browse mode; setViewMode(1) shows it.
		forbiddenView = ((TextView) findViewById(R.id.stock_list_forbidden));
		forbiddenView.setVisibility(View.GONE);
		this.forbiddenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String sessionId = UserPrefs.getInstance(ChooseSfundbActivity.this)
						.getSessionId();
				intent.putExtra("title",
						ResourceUtils.getString(R.string.sfundb_list_forbidden_title));
				// The page address is the operation type plus the user's session id as a query
				// parameter.
				intent.putExtra("url", RequestInfo.STF_DISALLOW_LIST
						.getOperationType() + "?session_id=" + sessionId);
				intent.setClass(ChooseSfundbActivity.this, WebActivity.class);
				ChooseSfundbActivity.this.startActivity(intent);
			}
		});
	}

	private void searchGroups(String s) {
		filterSfundbs(s, this.groupChildren);
	}

	/**
	 * The mode switches only when the emptiness of the keyword changes, so the result list is not
	 * cleared on every keystroke. An empty keyword is still filtered: indexOf("") returns 0, so
	 * every item matches, but viewStateHandler ignores the result in mode 0.
	 */
	private void scheduleSearch(String s, long timeDelay) {
		int i = ResourceUtils.isEmpty((CharSequence) s) ? 0 : 1;
		if (i != getViewMode()) {
			setViewMode(i);
		}
		this.searchHandler.removeMessages(1);
		Message message = this.searchHandler
				.obtainMessage(1, s);
		this.searchHandler.sendMessageDelayed(message, timeDelay);
		this.viewStateHandler.sendMessageDelayed(new Message(), 500L);
	}

	/**
	 * Case-sensitive substring match on five fields; an item is added once, in catalogue order,
	 * even when several fields match. Exactly one match switches to the two-group view.
	 */
	private void filterSfundbs(String s, ArrayList<ArrayList<SfundbInfo>> arraylist) {
		this.searchResults.clear();
		for (int i = 0; i < arraylist.size(); i++) {
			for (int j = 0; j < ((ArrayList) arraylist.get(i)).size(); j++) {
				if (((SfundbInfo) ((ArrayList) arraylist.get(i)).get(j)).stock_name
						.indexOf(s) == -1
						&& ((SfundbInfo) ((ArrayList) arraylist.get(i)).get(j)).stock_code
								.indexOf(s) == -1
						&& ((SfundbInfo) ((ArrayList) arraylist.get(i)).get(j)).abs
								.indexOf(s) == -1
						&& ((SfundbInfo) ((ArrayList) arraylist.get(i)).get(j)).stock_full_name
								.indexOf(s) == -1
						&& ((SfundbInfo) ((ArrayList) arraylist.get(i)).get(j)).stock_names
								.indexOf(s) == -1)
					continue;
				searchResults
						.add(((SfundbInfo) ((ArrayList) arraylist.get(i)).get(j)));
			}
		}
		this.searchListAdapter.setList(this.searchResults);
		if (this.searchListAdapter.getCount() == 1) {
			showSimilarGroup(this.searchResults);
		}
	}

	/**
	 * Builds two groups: an untitled one holding the results list itself, and one holding the
	 * other items of the catalogue group that contains the match. The second title is one of two
	 * fixed strings, chosen by whether any such items remain.
	 */
	private void showSimilarGroup(ArrayList<SfundbInfo> arraylist) {
		ArrayList arraylist1 = new ArrayList();
		ArrayList arraylist2 = new ArrayList();
		arraylist1.add("");
		arraylist2.add(arraylist);
		int i = 0;
		boolean flag = false;
		
		// find the group that holds the single match
		for (i = 0; i < this.groupChildren.size(); i++) {
			for (int j = 0; j < ((ArrayList) this.groupChildren.get(i)).size(); j++) {
				if (((SfundbInfo) ((ArrayList) this.groupChildren.get(i))
						.get(j)).stock_name
						.indexOf(((SfundbInfo) arraylist.get(0)).stock_name) != -1) {
					flag = true;
					break;
				}
			}
			if (flag)
				break;
		}
		ArrayList arraylist3 = new ArrayList();
		// Items whose names contain the match's name are skipped, which also leaves out the match
		// itself.
		for (int j = 0; j < ((ArrayList) this.groupChildren.get(i)).size(); j++) {
			if (((SfundbInfo) ((ArrayList) this.groupChildren.get(i)).get(j)).stock_name
					.indexOf(((SfundbInfo) arraylist.get(0)).stock_name) == -1) {
				arraylist3
						.add(((SfundbInfo) ((ArrayList) this.groupChildren
								.get(i)).get(j)));
			}
		}
		arraylist2.add(arraylist3);
		if (arraylist3.size() > 0)
			arraylist1.add("\u8fd1\u4f3c\u54c1\u79cd");
		else {
			arraylist1.add("\u6ca1\u6709\u8fd1\u4f3c\u54c1\u79cd");
		}
		showSearchGroups(arraylist1, arraylist2);
	}

	private void showSearchGroups(ArrayList<String> arraylist, ArrayList<ArrayList<SfundbInfo>> arraylist1) {
		this.searchGroupTitles.clear();
		this.searchGroupTitles.addAll(arraylist);
		this.searchGroupChildren.clear();
		this.searchGroupChildren.addAll(arraylist1);
		this.searchGroupAdapter = new SfundbGroupAdapter(this,
				this.searchGroupTitles, this.searchGroupChildren);
		this.searchGroupAdapter.setOnSfundbClickListener(this);
		this.searchGroupListView.setAdapter(this.searchGroupAdapter);
		this.searchGroupAdapter.setGroupList(this.searchGroupTitles);
		this.searchGroupAdapter.setChildList(this.searchGroupChildren);
		this.searchGroupAdapter.notifyDataSetChanged();
		// The count is read once, before any group is expanded, so the loop bound stays fixed
		// while expandGroup adds rows.
		int i = this.searchGroupListView.getCount();
		for (int j = 0; j < i; j++){
			this.searchGroupListView.expandGroup(j);
		}
	}

	/**
	 * Refills the catalogue lists, rebuilds the adapter and expands every group.
	 */
	private void showGroups(ArrayList<String> arraylist, ArrayList<ArrayList<SfundbInfo>> arraylist1) {
		this.groupTitles.clear();
		this.groupTitles.addAll(arraylist);
		this.groupChildren.clear();
		this.groupChildren.addAll(arraylist1);
		this.stockAdapter = new SfundbGroupAdapter(this, this.groupTitles,
				this.groupChildren);
		this.stockAdapter.setOnSfundbClickListener(this);
		this.stockListView.setAdapter(this.stockAdapter);
		this.stockAdapter.setGroupList(this.groupTitles);
		this.stockAdapter.setChildList(this.groupChildren);
		this.stockAdapter.notifyDataSetChanged();
		// Subtracting 2 removes the header and footer rows that CExpandableListView adds. For
		// example, 5 groups give a count of 7, and groups 0 to 4 are expanded.
		int i = this.stockListView.getCount() - 2;
		for (int j = 0; j < i; j++){
			this.stockListView.expandGroup(j);
		}
	}

	/**
	 * The header is collapsed right after the request is sent, without waiting for the reply;
	 * netFinishOk calls completeRefresh again when the reply arrives.
	 */
	private void bindRefreshListener() {
		this.stockListView.setonRefreshListener(new CExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				SfundbInfoRequest.doRequest(ChooseSfundbActivity.this);
				ChooseSfundbActivity.this.stockListView.completeRefresh();
			}
		});
	}

	public int getViewMode() {
		return this.viewMode;
	}

	/**
	 * Mode 0 restores the catalogue adapter and hides the search views. Mode 1 clears old results
	 * and shows the flat list and the forbidden link, and viewStateHandler later makes the final
	 * choice. Any other value is only stored.
	 */
	public void setViewMode(int mode) {
		this.viewMode = mode;
		switch (mode) {
		case 0:
			this.stockAdapter.setGroupList(this.groupTitles);
			this.stockAdapter.setChildList(this.groupChildren);
			this.stockAdapter.notifyDataSetChanged();
			this.searchGroupListView.setVisibility(View.GONE);
			this.searchListView.setVisibility(View.GONE);
			this.noResultLayout.setVisibility(View.GONE);
			this.forbiddenView.setVisibility(View.GONE);
			this.stockListView.setVisibility(View.VISIBLE);
			break;
		case 1:
			this.searchResults.clear();
			this.searchListAdapter.setList(this.searchResults);
			this.searchListAdapter.notifyDataSetChanged();
			this.stockListView.setVisibility(View.GONE);
			this.noResultLayout.setVisibility(View.GONE);
			this.forbiddenView.setVisibility(View.VISIBLE);
			this.searchListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Taps are ignored unless stock_buy is "0". The logging sits in a try block so a failure while
	 * reading the stored item back does not stop navigation.
	 */
	@Override
	public void onItemClick(SfundbInfo sfundbinfo) {
		if (sfundbinfo.stock_buy.equals("0")) {
			App.userPrefs.setSfundbInfo(sfundbinfo);
			try {
				AppLog.error("ChooseSfundbActivity",
						(new StringBuilder()).append("sfundbInfo=")
								.append(sfundbinfo.stock_name).toString());
				AppLog.error(
						"ChooseSfundbActivity",
						(new StringBuilder())
								.append("sfundbInfo=")
								.append(App.userPrefs.getSfundbInfo().stock_name).toString());
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("sfundb_info", sfundbinfo);
			if (!this.fromStockActivity) {
				intent.setClass(this, SfundbActivity.class);
				// If SfundbActivity is already in the task, the activities above it are cleared
				// and it is brought to the top instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/**
	 * Same selection logic as onItemClick, for taps in the grouped lists.
	 */
	@Override
	public void onStockChosen(SfundbInfo sfundbinfo) {
		if (sfundbinfo.stock_buy.equals("0")) {
			App.userPrefs.setSfundbInfo(sfundbinfo);
			try {
				AppLog.error("ChooseSfundbActivity",
						(new StringBuilder()).append("sfundbInfo=")
								.append(sfundbinfo.stock_name).toString());
				AppLog.error(
						"ChooseSfundbActivity",
						(new StringBuilder())
								.append("sfundbInfo=")
								.append(App.userPrefs.getSfundbInfo().stock_name).toString());
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("sfundb_info", sfundbinfo);
			if (!this.fromStockActivity) {
				intent.setClass(this, SfundbActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/**
	 * A touch down outside the focused search box hides the keyboard; the event is still
	 * dispatched as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && this.searchEdit.isFocused()
				&& !ResourceUtils.isTouchInView(ev.getRawX(), ev.getRawY(), this.searchEdit) ) {
			this.inputMethodManager.hideSoftInputFromWindow(
					this.searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The slide-down transition is applied only when the screen was opened from the stock
	 * activity.
	 */
	@Override
	public void finish() {
		super.finish();
		if (this.fromStockActivity)
			this.overridePendingTransition(R.anim.anim_no, R.anim.anim_down);
	}

	/**
	 * Only the fund-list reply is parsed. On success it is cached in App, so later resumes skip
	 * the network. completeRefresh runs for any operation type and after a JSON parse failure, so
	 * the header is collapsed whenever a reply arrives.
	 */
	@Override
	public void netFinishOk(String operationType, String responseData, String errorMessage) {
		if (RequestInfo.STF_FUND_LIST.getOperationType().equals(operationType)) {
			JsonRequestParser parser = new JsonRequestParser();
			JSONObject json;
			try {
				json = new JSONObject(responseData);
				SfundbInfoRequest fundList = (SfundbInfoRequest) parser
						.parse(json);
				if (fundList.error_code == NetworkResultInfo.SUCCESS.getValue()){
					App.setGroupList(fundList.group_list);
					App.setChildList(fundList.childer_list);
					showGroups(fundList.group_list,
							fundList.childer_list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.stockListView.completeRefresh();
	}

	/**
	 * The flag is read before super.onCreate. setViewMode(0) needs the adapters and views that
	 * initViews creates, so the order matters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.fromStockActivity = getIntent().getBooleanExtra(
				"from_stock_activity", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_sfundb);
		this.inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		initViews();
		setViewMode(0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up through finish, so the custom exit transition still applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs on every resume: an empty cache triggers a request, and otherwise the cached lists are
	 * shown again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (App.getGroupList().size() == 0)
			SfundbInfoRequest.doRequest(this);
		else
			showGroups(App.getGroupList(), App.getChildList());
	}

}
