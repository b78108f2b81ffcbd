/*
 * Lists account flow records page by page. type starts as 6 and becomes 3 when the account_type
 * extra is sp. onCreate loads the first page through requestFlow(0); pull-to-refresh reloads from
 * 0, and load-more asks for records after the last loaded id. netFinishOk merges each page into
 * dataList and the adapter, and the refreshing flag tells both netFinishOk and netErr which list
 * indicator to close.
 */
package com.renvevan.qfgj.settings;

import android.os.Bundle;
import android.view.View;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.mode.settings.AccountFlowList;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.settings.adapter.FlowAdapter;

import java.util.ArrayList;

/**
 * 账户流水明细列表
 */
public class AccountFlowActivity extends SuperActivity {

	private FlowAdapter adapter;
	private ArrayList<AccountFlowList.ResData> dataList;
	private AccountFlowList accountFlow;
	private String type = "6";// 3是实盘券
	private CListView listView;
	/**
	 * Starts true so the first load, begun in onCreate, ends with onRefreshComplete.
	 */
	protected boolean refreshing = true;
	/**
	 * A value of 0 makes the next reply replace the list instead of adding to it.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);

		// Callers must put account_type in the intent, since its value is dereferenced here.
		if (getIntent().getStringExtra("account_type").equals("sp")) {
			type = "3";
			getTitleBar().setTitle("实盘券明细");
		}

		initList();
		bindListeners();
		requestFlow(0);
	}
	
	private void initList() {
		listView = (CListView) findViewById(R.id.flow_list);
		adapter = new FlowAdapter(this);
		listView.setAdapter(adapter);
	}
	
    private void requestFlow( long startid )
    {
        AccountFlowList.Params params = new AccountFlowList.Params();
        params.uid = App.userPrefs.getUid();
        params.type = type;
        params.startid = startid;
        // Each page asks for at most 20 records, starting from startid (0 for the first page).
        params.limit = 20L;
        params.pcapp = "app";
        params.partner = "user";
        AccountFlowList.doRequest(params, this);
    }

	private void bindListeners() {
		listView.setonRefreshListener(new CListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshing = true;
				pageIndex = 0;
				requestFlow(0);
				// Load-more stays off while a refresh runs; netFinishOk turns it back on if the
				// page has records.
				listView.setMoreEnable(false);
			}
		});
		listView.setMoreListener(new CListView.OnMoreListener() {

			@Override
			public void onMore() {
				if (dataList == null || dataList.size() == 0) {
					return;
				}
				refreshing = false;
				pageIndex++;
				// The paging key is the id of the last record held; for example, a last id of 1045
				// requests the page with startid 1045.
				long startid = dataList.get(dataList.size() - 1).id;
				requestFlow(startid);
			}
		});
	}

	@Override
	protected void initBar() {
		super.initBar();

		getTitleBar().setTitle("积分明细");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public void netFinishOk(String operationType, BaseRes result, String tag) {
		if (RequestInfo.MYACCOUNT_FLOW_URL.getOperationType().equals(
				operationType)) {
			accountFlow = (AccountFlowList) result;

			if (dataList == null) {
				// On the first reply the response list itself becomes dataList; later replies copy
				// their records into it.
				dataList = accountFlow.res_data;

			} else {
				// A refresh clears before adding, so two loads of 20 give 20 rows; a load-more
				// appends instead, giving 40.
				if (pageIndex == 0 && dataList != null) {
					dataList.clear();
				}
				for (AccountFlowList.ResData data : accountFlow.res_data) {
					dataList.add(data);
				}

			}
			if (dataList.isEmpty()) {
            }

            if (adapter == null) {
				adapter = new FlowAdapter(this);
                listView.setAdapter(adapter);
				adapter.setList(dataList);

			} else {
				adapter.setList(dataList);
				adapter.notifyDataSetChanged();
			}
            // Any non-empty page keeps load-more on, even a short page of 7; only an empty page
            // turns it off.
            listView.setMoreEnable(accountFlow.res_data.size() > 0);
		}
		// Runs for every reply, not just the flow request, and closes whichever indicator the last
		// action opened.
		if (refreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
	}

	@Override
	public int netErr(String operationType, int errorCode, String errMsg,
			String tag) {
		if (refreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
		return super.netErr(operationType, errorCode, errMsg,
				tag);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	// 处理返回功能
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		// 关闭当前页面
		finish();
	}
}
