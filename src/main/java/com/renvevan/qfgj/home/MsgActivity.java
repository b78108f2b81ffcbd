/*
 * Shows messages in a CListView, requesting 15 per MsgList call. Pull-to-refresh and onResume
 * reset pageIndex to 0, which makes the next response replace the list. Pulling up passes the last
 * held message's create_time as to_time, and the response is appended. The refreshing flag records
 * which gesture issued the request, so netFinishOk and netErr stop the matching indicator. After
 * each response, the first message's create_time and the list are saved to App.userPrefs.
 */
package com.renvevan.qfgj.home;

import android.os.Bundle;
import android.view.View;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.home.adapter.MsgAdapter;
import com.renvevan.qfgj.mode.home.MsgList;
import com.renvevan.qfgj.product.SuperActivity;

import java.util.LinkedList;

import unnamed.AppLog;

/**
 * 首页->消息通知
 *
 */
public class MsgActivity extends SuperActivity implements View.OnClickListener{
	/** 列表 */
	private CListView listView;
	/** 列表项adapter */
	private MsgAdapter adapter;
	/** 请求页数，从0开始递增 */
	private int pageIndex = 0;
	/** 消息列表 */
	private LinkedList<MsgList.Msg> msgs;
	/** 消息对象包装类（用于获取res_data） */
	private MsgList msgList;
	/** 下拉时是否插入到列表头部 */
	private boolean insertAtHead = false;
	/** 是否刷新 */
	protected boolean refreshing = true;
	
	@Override
	protected void onCreate(Bundle ss) {
		super.onCreate(ss);
		setContentView(R.layout.activity_msg);
		initAdapter();
		bindListeners();
		// onResume follows onCreate and sends the same first-page request again.
		requestMsgList(-1,-1);
	}
	
	/** 初始化adapter */
	private void  initAdapter(){
		listView = (CListView)findViewById(R.id.msg_list);
		adapter = new MsgAdapter(this);
		listView.setAdapter(adapter);
	}
	
	/** 请求消息列表 */
	private void requestMsgList(long begin,long end){
		// A begin of -1 leaves from_time unset, while end is always copied into to_time, including
		// -1.
		MsgList.Params p = new MsgList.Params();
		p.limit = 15;
		p.to_time = end;
		if(begin!=-1){
			p.from_time = begin;
		}
		MsgList.doRequest(p, this);
	}
	
	/** 设置监听器 */
	private void bindListeners(){
		//下拉监听器
		listView.setonRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// pageIndex 0 makes netFinishOk clear the list before adding this page. Load-more
				// stays off until a response turns it back on.
				refreshing = true;
				pageIndex = 0;
				requestMsgList(-1,-1);
				listView.setMoreEnable(false);
			}
		});
		//上拉监听器
		listView.setMoreListener(new CListView.OnMoreListener() {
			@Override
			public void onMore() {
				//当前没有数据不能上拉
				if(msgs==null||msgs.size()==0){
					return;
				}
				// refreshing false routes completion to onMoreComplete. The page number is also
				// persisted in userPrefs.
				refreshing = false;
				pageIndex++;
				App.userPrefs.setMsgPageNum(pageIndex);
				App.userPrefs.commit();
				requestMsgList(-1,msgs.get(msgs.size()-1).create_time);
			}
		});
	}
	
	// 标题栏处理开始
	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("消息通知");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	// 标题栏处理结束
	
	/** 网络错误 */
	@Override
	public int netErr(String operateName, int errorType, String Error,
			String connectionUrl) {
		//网络错误要隐藏上下拉的进度
		if(refreshing){
			// A failed request still stops the indicator of the gesture that issued it, before the
			// base class handles the error.
			listView.onRefreshComplete();
		}else{
			listView.onMoreComplete();
		}
		return super.netErr(operateName, errorType, Error, connectionUrl);
	}
	
	@Override
	public void netFinishOk(String opName, BaseRes res, String connectUrl) {
		super.netFinishOk(opName, res, connectUrl);
		if(RequestInfo.MSG_LIST.getOperationType().equals(opName)){
			msgList = (MsgList)res;
			// The first response builds the list. Later ones clear it when pageIndex is 0, and
			// otherwise add to it. For example, after onMore raises pageIndex to 1, up to 15 older
			// messages are appended after the existing ones.
			if(msgs==null){
				//第一次加载
				msgs = new LinkedList<MsgList.Msg>(msgList.res_data);
			}else{
				//加载第N次，将加载的数据插入列表中
				if(pageIndex==0&&msgs!=null){
					msgs.clear();
				}
				if(insertAtHead){
					//下拉数据
					for(int i=0;i<msgList.res_data.size();i++){
						msgs.add(i, msgList.res_data.get(i));
					}
					insertAtHead = false;
				}else{
					for(MsgList.Msg p:msgList.res_data){
						msgs.add(p);
					}
				}
			}
			if(adapter==null){
				adapter = new MsgAdapter(this);
				listView.setAdapter(adapter);
				adapter.setList(msgs);
			}else{
				adapter.setList(msgs);
				adapter.clearReadList();
				adapter.notifyDataSetChanged();
			}
			// An empty page turns load-more off, so pull-up stops once no older messages come
			// back.
			listView.setMoreEnable(msgList.res_data.size()>0);
			AppLog.debug("MsgActiviy", "size="+msgs.size());
		}
		//网络结束之后隐藏上下拉的进度
		if(refreshing){
			listView.onRefreshComplete();
		}else{
			listView.onMoreComplete();
		}
		//保存第一条数据的时间和消息列表
		if(msgs!=null&&msgs.size()>0){
			// Runs after every response, whatever its operation, as long as the list holds at
			// least one message.
			App.userPrefs.setMsgLastTime(msgs.get(0).create_time);
			App.userPrefs.setMsgList(msgs);
			App.userPrefs.commit();
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads the first page, which replaces the list, and redraws
		// the current items right away.
		pageIndex = 0;
		requestMsgList(-1, -1);
		adapter.notifyDataSetChanged();
	}
}
