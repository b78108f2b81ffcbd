/*
 * Collects a broker, province, city, business department, name and ID card number, and submits
 * them as a base-limit doubling request for the product type in the intent's "p_type" extra. Each
 * cascade level has a LimitDoubleSpinnerAdapter with a type code from 0 to 3. Picking an entry
 * posts a message to queryHandler carrying the next level's code, which passes the picked text to
 * that adapter as its query, and clears the texts of the levels below. Picking a department stores
 * its DBBrokerRes, whose ids are sent on submit. Every change re-checks isFormValid to enable or
 * disable the submit button, and the request's outcome is shown in a CAlertDialog.
 */
package com.renvevan.qfgj.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.SpinnerTextView;
import com.renvevan.qfgj.home.adapter.LimitDoubleSpinnerAdapter;
import com.renvevan.qfgj.mode.comm.sqlite.DBBrokerRes;
import com.renvevan.qfgj.mode.home.LimitDouble;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.AppLog;
import unnamed.ResourceUtils;

/**
 * 基础额度翻倍申请
 */
public class LimitDoubleActivity extends SuperActivity implements View.OnClickListener {
	/** 券商 */
	private AutoCompleteTextView brokerInput;
	/** 省 */
	private SpinnerTextView provinceSpinner;
	/** 市 */
	private SpinnerTextView citySpinner;
	/** 营业部 */
	private SpinnerTextView departmentSpinner;
	/** 姓名输入框 */
	private EditText nameInput;
	/** 身份证输入框 */
	private EditText idCardInput;
	/** 券商 adapter（0） */
	private LimitDoubleSpinnerAdapter brokerAdapter;
	/** 省adapter（1） */
	private LimitDoubleSpinnerAdapter provinceAdapter;
	/** 市adapter（2） */
	private LimitDoubleSpinnerAdapter cityAdapter;
	/** 营业部adapter（3） */
	private LimitDoubleSpinnerAdapter departmentAdapter;
	/** 用户选择的券商(营业部) */
	private DBBrokerRes selectedBroker;
	/** 产品类型 */
	private String productType;
	/** 弹出框 */
	private CAlertDialog dialog;
	/** 提交 */
	private Button commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limit_double_stock);
		// Stays null if the extra is absent; it is only used when onClick builds the request.
		productType=getIntent().getStringExtra("p_type");
		bindViews();
		setupListeners();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("基础额度倍增申请");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public int netErr(String operateName, int errorType, String Error,
			String connectionUrl) {
		// Error type 1 shows the net_unusual string and returns 1, and type 2 shows server_unusual
		// and returns 0. Other errors from the doubling request get a failure dialog and return 2.
		// Any remaining error shows its own text and returns 1.
		if (errorType == 1) {
			networkResultErr(getString(R.string.net_unusual));
		} else if (errorType == 2) {
			networkResultErr(getString(R.string.server_unusual));
			return 0;
		} else if (RequestInfo.DOUBLE_LIMIT.getOperationType().equals(
				operateName)) {
			// A null Error is replaced by an empty string, so the literal text "null" is not
			// appended to the failure message.
			dialog = new CAlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_text)
					.setMessage(ResourceUtils.getString(R.string.limit_double_fail)+(Error==null?"":Error))
					.setDrawableLeft(R.drawable.alert_fail)
					.setButtonPositiveText("确 定").create();
			dialog.show();
			return 2;
		} else {
			networkResultErr(Error);
		}
		return 1;
	}

	@Override
	public void netFinishOk(String opName, BaseRes res, String connectUrl) {
		// Only the doubling response is handled. A result of "Y" shows a success dialog whose
		// confirm button finishes the activity. Any other result shows a failure dialog with
		// error_msg appended, and the activity is not finished.
		if (RequestInfo.DOUBLE_LIMIT.getOperationType().equals(opName)) {
			LimitDouble ld = (LimitDouble)res;
			if(ld.result.equals("Y")){
				dialog = new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setMessage(ResourceUtils.getString(R.string.limit_double_success))
						.setDrawableLeft(R.drawable.alert_success)
						.setButtonPositiveText("确 定").create();
				dialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						finish();
					}
				});
				dialog.show();
			}else{
				dialog = new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setMessage(ResourceUtils.getString(R.string.limit_double_fail)+(res.error_msg==null?"":res.error_msg))
						.setDrawableLeft(R.drawable.alert_fail)
						.setButtonPositiveText("确 定").create();
				dialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The province, city and department ids come from the selected department's DBBrokerRes,
		// not from the spinner texts. Name and ID card are sent untrimmed, exactly as typed.
		showWaitDialog(null, RequestInfo.DOUBLE_LIMIT.getOperationType());
		LimitDouble.Params p = new LimitDouble.Params();
		p.uid = App.userPrefs.getUid();
		p.p_type = productType;
		p.traderNo = selectedBroker.trader_id;
		p.province = selectedBroker.province_id;
		p.city = selectedBroker.city_id;
		p.department = selectedBroker.department_id;
		p.name = nameInput.getText().toString();
		p.idCard = idCardInput.getText().toString();
		LimitDouble.doRequest(p, this);
	}

	/** 绑定UI控件 */
	private void bindViews() {
		brokerInput = (AutoCompleteTextView) findViewById(R.id.et_limit_double_broker);
		provinceSpinner = (SpinnerTextView) findViewById(R.id.spinner_province);
		citySpinner = (SpinnerTextView) findViewById(R.id.spinner_city);
		departmentSpinner = (SpinnerTextView) findViewById(R.id.spinner_department);
		nameInput = (EditText) findViewById(R.id.et_limit_double_name);
		idCardInput = (EditText) findViewById(R.id.et_limit_double_id);
		commitButton = (Button) findViewById(R.id.limit_double_commit);
		// Sets the button's initial enabled state from the fields as inflated; the listeners
		// registered later keep it up to date.
		commitButton.setEnabled(isFormValid());
	}

	/**
	 * Routes each query message to the adapter whose type code equals msg.what, with the query
	 * text in msg.obj; unknown codes are ignored. The Handler is created with the activity on the
	 * main thread, so handleMessage also runs there and the adapters are only touched on that
	 * thread.
	 */
	Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.error("LimitDoubleActivity","msg.what="+msg.what);
			switch (msg.what) {
			case 0:
				brokerAdapter.setQueryString((String) msg.obj, msg.what);
				break;
			case 1:
				provinceAdapter.setQueryString((String) msg.obj, msg.what);
				break;
			case 2:
				cityAdapter.setQueryString((String) msg.obj, msg.what);
				break;
			case 3:
				departmentAdapter.setQueryString((String) msg.obj, msg.what);
				break;
			}
		};
	};

	/**
	 * Removing pending messages with the same code debounces each level separately. For example,
	 * typing "a" then "b" within 500 ms leaves only the "ab" query, while a pending province query
	 * is unaffected by a new broker query.
	 */
	private void scheduleQuery(String queryString, long delay, int what) {
		queryHandler.removeMessages(what);
		Message message = queryHandler.obtainMessage(what, queryString);
		queryHandler.sendMessageDelayed(message, delay);
	}

	/** 设置监听器 */
	private void setupListeners() {
		// 提交按钮点击监听
		commitButton.setOnClickListener(this);
		// 设置券商auto控件的adapter和相关监听
		brokerAdapter = new LimitDoubleSpinnerAdapter(this, 0);
		brokerAdapter.setListener(new LimitDoubleSpinnerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(String data, int type) {
				// 选择券商后重新查询省的数据，并清空省、市、营业部的文本
				brokerInput.setText(data);
				// The setText above also fires the broker TextWatcher, which schedules another
				// code-0 query. The province query that follows uses the picked broker's trimmed
				// text with no delay.
				brokerInput.dismissDropDown();
				brokerInput.clearFocus();
				// 查询省的数据
				scheduleQuery(brokerInput.getText().toString().trim(), 0, 1);
				// 清空省、市和营业部
				provinceSpinner.setText("");
				citySpinner.setText("");
				departmentSpinner.setText("");
				// 调整提交按钮
				commitButton.setEnabled(isFormValid());
			}
		});
		brokerInput.setDropDownBackgroundResource(R.drawable.limit_double_frame);
		brokerInput.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Moves the drop-down up by half a dp, converted to pixels.
		brokerInput.setDropDownVerticalOffset(-App.getInstance().dpToPx((float) 0.5));
		brokerInput.setAdapter(brokerAdapter);
		brokerInput.setThreshold(1);
		// beforeTextChanged records whether the field already held non-blank text.
		// afterTextChanged then queries brokers at once when text first appears, and after 500 ms
		// when existing text is edited, so further keystrokes are debounced.
		brokerInput.addTextChangedListener(new TextWatcher() {
			private boolean hadText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AppLog.error("zxc","dropdown voffset="+brokerInput.getDropDownVerticalOffset());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hadText = !ResourceUtils.isEmpty(brokerInput.getText().toString()
						.trim());
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 原先已有文本时延迟查询
				scheduleQuery(brokerInput.getText().toString().trim(),
						hadText ? 500 : 0, 0);
			}
		});
		brokerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// 设置省spinner的adapter和相关监听
		provinceAdapter = new LimitDoubleSpinnerAdapter(this, 1);
		provinceSpinner.setAdapter(provinceAdapter);
		// A new province queries cities (code 2) with its text and clears city and department,
		// forcing both to be chosen again before submit.
		provinceSpinner.setSelectListener(new SpinnerTextView.SelectListener() {
			@Override
			public void onSelect(int index) {
				scheduleQuery(provinceSpinner.getText().toString().trim(), 0, 2);
				// 清空市和营业部
				citySpinner.setText("");
				departmentSpinner.setText("");
				// 调整提交按钮
				commitButton.setEnabled(isFormValid());
			}
		});

		cityAdapter = new LimitDoubleSpinnerAdapter(this, 2);
		citySpinner.setAdapter(cityAdapter);
		// A new city queries departments (code 3) and clears only the department text.
		citySpinner.setSelectListener(new SpinnerTextView.SelectListener() {
			@Override
			public void onSelect(int index) {
				scheduleQuery(citySpinner.getText().toString().trim(), 0, 3);
				// 第三个spinner改变（营业部的数据）
				departmentSpinner.setText("");
				// 调整提交按钮
				commitButton.setEnabled(isFormValid());
			}
		});
		// 设置营业部spinner的adapter和相关监听
		departmentAdapter = new LimitDoubleSpinnerAdapter(this, 3);
		departmentSpinner.setAdapter(departmentAdapter);
		departmentSpinner.setSelectListener(new SpinnerTextView.SelectListener() {
			@Override
			public void onSelect(int index) {
				// This is the only place selectedBroker is assigned. The other listeners clear the
				// department text but leave this field as it was, so isFormValid keeps submit
				// disabled until a department is picked again.
				selectedBroker = (DBBrokerRes) departmentAdapter.getItem(index);
				// 调整提交按钮
				commitButton.setEnabled(isFormValid());
			}
		});
		// The ID and name watchers re-check validity on each edit, so emptying either field
		// disables submit at once.
		idCardInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 调整提交按钮
				commitButton.setEnabled(isFormValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 调整提交按钮
				commitButton.setEnabled(isFormValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/** 判断表单是否合理 */
	boolean isFormValid() {
		// Each field counts only by being non-empty according to ResourceUtils.isEmpty. Selected
		// spinner text counts as a choice, which is why the select listeners clear the lower
		// levels.
		return !ResourceUtils.isEmpty(brokerInput.getText().toString())
				&& !ResourceUtils.isEmpty(
						brokerInput.getText().toString().toString())
				&& !ResourceUtils.isEmpty(provinceSpinner.getText().toString())
				&& !ResourceUtils.isEmpty(citySpinner.getText().toString())
				&& !ResourceUtils.isEmpty(departmentSpinner.getText().toString())
				&& !ResourceUtils.isEmpty(nameInput.getText().toString())
				&& !ResourceUtils.isEmpty(idCardInput.getText().toString());
	}
}
