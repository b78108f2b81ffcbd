/*
 * Drives a purchase-options screen for one stock: the user picks a funding amount, a rule type and
 * a stop-loss level from a list of schemes, then sees the usable amount, fee, deposit and
 * stop-gain line, and submits a pre-order. On each resume, loadSchemes takes the schemes from a
 * fragment argument (a server reply does the same), sorts them, reduces them to distinct fund
 * values and asks the server for the available amount per fund. The fields selectedFund, ruleType
 * and selectedRatio form the selection that findSelectedScheme matches against the sorted list,
 * and each button press rebuilds the dependent rows in order: rule types, ratios, then stop-gain
 * and fees. A successful pre-order reply opens the instruction-commit screen with the chosen
 * values, and listed server error codes lead to retries or dialogs. onViewCreated must bind the
 * views before onResume loads schemes, because loading writes straight into them.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CCheckBox;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.sfundb.AmountAndRatio;
import com.renvevan.qfgj.mode.product.sfundb.AmountAndRatioParse;
import com.renvevan.qfgj.mode.product.sfundb.SfundbHQInfo;
import com.renvevan.qfgj.mode.product.sfundb.SfundbPreOrder;
import com.renvevan.qfgj.mode.product.sfundb.SfundbSchemes;
import com.renvevan.qfgj.mode.product.sfundb.SfundbSchemesParse;
import com.renvevan.qfgj.mode.settings.AccountInfo;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;
import com.renvevan.qfgj.product.sfundb.activity.InstructCommitActivity;
import com.renvevan.qfgj.product.ui.IIdentifier;
import com.renvevan.qfgj.product.ui.SelectView;
import com.renvevan.qfgj.product.ui.SelectViewAdapter;
import com.renvevan.qfgj.product.ui.SelectViewContainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserPrefs;
import unnamed.ResourceUtils;

/**
 * @ClassName: SubscribeConfirmFragment
 * @Description: 认购确认页面fragment
 * 
 */
public class SubscribeConfirmFragment extends FragmentBase implements View.OnClickListener, SelectView.onSelectButtonClick
{

	/**
	 * Both constructors set this to true, and onResume only asks the server for schemes when it is
	 * false.
	 */
	private boolean initialized = false;

	public SubscribeConfirmFragment(int id)
	{
		super(id);
		initialized = true;
	}

	public SubscribeConfirmFragment()
	{
		super();
		initialized = true;
	}

	/**
	 * Taken from the activity in onAttach and used by OptionAdapter.bindView to inflate option
	 * buttons.
	 */
	private LayoutInflater inflater;
	private String serviceBindUrl;
	
	private SfundbInfo fundInfo;
	/**
	 * Starts from the "curr_price" argument (1.0 if absent), is replaced by quote replies and is
	 * sent as the pre-order price.
	 */
	private float currentPrice;
	/**
	 * Stays empty until the account-info reply fills it, and is shown in the not-enough-points
	 * dialog.
	 */
	private String availablePoints = "";   									
	/**
	 * fee_total of the scheme last shown by updateFeeViews, sent as the points amount when the
	 * points box is checked.
	 */
	private float fee = 0;
	
	/**
	 * Distinct fund values as whole-number strings in sorted scheme order. They are the keys into
	 * amountInfos and the labels behind the fund buttons.
	 */
	private final List<String> fundCodes = new ArrayList<String>();
	private List<String> positionTypes = new ArrayList<String>();
	private List<String> ratioOptions = new ArrayList<String>();
	/**
	 * Index into fundCodes of the chosen fund. It is not reset by loadSchemes, so a selection
	 * survives a resume.
	 */
	private int fundIndex = 0;
	/**
	 * Index into positionTypes of the chosen rule type, taken from the button tag.
	 */
	private int positionIndex = 0;
	private int spareIndex = 0;
	private int ratioIndex = 0;
	/**
	 * Float value of fundCodes.get(fundIndex), compared by exact equality with scheme.fund.
	 */
	private float selectedFund;
	/**
	 * Positive stop-loss percent parsed from a ratio label, e.g. "-20%" gives 20.
	 */
	private float selectedRatio;
	
	/**
	 * Scheme entries sorted by fund, then earnest, by SchemeComparator. Every lookup below scans
	 * this list.
	 */
	private List<Map.Entry<String, SfundbSchemes.Scheme>> schemeEntries;
	/**
	 * Available amount and percent per fund string, filled by the STF_AVAIL_STOCK reply. It stays
	 * null until that reply arrives.
	 */
	private HashMap<String, AmountAndRatio.Info> amountInfos;
	/**
	 * 101 pairs with the "T+1" label and 102 with "T+1|D".
	 */
	private int ruleType;					//规则类型
	
	private Button commitButton;
	private TextView fundUseRatioView;
	/**
	 * The usable-amount template has "[number]" and "[use_ratio]" placeholders. The fee, deposit
	 * and stop-loss templates use "[number]", and the stop-gain one uses "[amount]".
	 */
	private String fundUseRatioTemplate;
	
	private TextView stopGainView;
	private TextView stopLossView;
	private TextView typeView;
	
	private SelectViewContainer fundContainer;
	private SelectViewContainer limitContainer;
	private SelectViewContainer limitDContainer;
	private TextView handlingChargeView;
	private String handlingChargeTemplate;
	private TextView amountGuaranteedView;
	private String amountGuaranteedTemplate;
	private String stopGainTemplate;
	private String stopLossTemplate;
	private CCheckBox jfCheckBox;
	/**
	 * Read in onCreateView and appended to the recharge page URL.
	 */
	private String sessionId;
	
	private void loadSchemes(HashMap<String, SfundbSchemes.Scheme> schemes)
	{
		// Sorting first fixes the order of fundCodes, of the rule-type labels and of the ratio
		// options built from this list.
		schemeEntries = new ArrayList<Map.Entry<String, SfundbSchemes.Scheme>>(schemes.entrySet());
		Collections.sort(schemeEntries, new SchemeComparator());

		// Fund values are formatted with the "0" pattern so that equal amounts collapse to one
		// key, e.g. 10000.0 becomes "10000". Integer.valueOf then needs that key to be a plain
		// integer string.
		fundCodes.clear();
		List<String> availableStringFunds = new ArrayList<String>();
		for (int i = 0, size = schemeEntries.size(); i < size; i++) 
		{
			String fund = ResourceUtils.formatNumber("0", Float.valueOf(schemeEntries.get(i).getValue().fund));
			if (!fundCodes.contains(fund)) 
			{
				fundCodes.add(fund);
				availableStringFunds.add(ResourceUtils.formatMoney(Integer.valueOf(fund)));
			}
		}
		
		// Asks for the available amount of every listed fund in one request. The reply fills
		// amountInfos and enables the commit button.
		requestAmountAndRatio(fundInfo.stock_code, fundCodes);
		
		fundContainer.setNumColumns(availableStringFunds.size());
		fundContainer.setAdapter(new OptionAdapter(fundContainer, availableStringFunds, 0));
		// At least one scheme is needed here, since fundIndex must index a non-empty fundCodes.
		selectedFund = Float.valueOf(fundCodes.get(fundIndex));

		updatePositionTypes();
		positionTypes.clear();
		// 101 is the default because, with two rule types, updatePositionTypes points
		// positionIndex at "T+1". A single type overrides it below.
		positionTypes = getRuleTypes(selectedFund);			
		ruleType = 101;
		
		if(positionTypes.size()==1)
		{
			if(positionTypes.get(0).equals("T+1"))
			 ruleType=101;
			else if(positionTypes.get(0).equals("T+1|D"))
			  ruleType=102;	
		}
		
		// Shows the stop-loss levels for the fund and rule type just chosen and resets
		// selectedRatio to the first one.
		showRatioOptions(ruleType);
	}

	/**  
	* @Description: 获取规则类型 
	* @param fund 选择的配资金额
	* @Return ArrayList<String> 规则类型列表
	*/
	private ArrayList<String> getRuleTypes(float fund)
	{
		// Labels come out in scheme order, so with both types present "T+1|D" can come first.
		// OptionAdapter mode 1 compensates for that when it shows them.
		ArrayList<String> ruleTypes=new ArrayList<String>();
		for (int i = 0; i < schemeEntries.size(); i++) 
		{
			SfundbSchemes.Scheme scheme = schemeEntries.get(i).getValue();
			
			//T+1
			if(scheme.fund==fund 
					&& scheme.rule_type == 101
					&&!ruleTypes.contains("T+1"))
			{
				ruleTypes.add("T+1");
			}
			//T+1|D
			else if(scheme.fund==fund 
						&& scheme.rule_type == 102
						&&!ruleTypes.contains("T+1|D"))
			{
				ruleTypes.add("T+1|D");
			}
		}
		return ruleTypes;
	}
	
	/**
	* @Description: 获取已定义规则下止损线
	*/
	private ArrayList<String> getRatioOptions(int ruletype)
	{
		// One label per matching scheme. Earnest over fund is truncated to a whole percent and
		// negated, e.g. earnest 2000 and fund 10000 give "-20%".
		ArrayList<String> ratioOptions=new ArrayList<String>();
		for (int i = 0; i < schemeEntries.size(); i++)
		{
			SfundbSchemes.Scheme scheme = schemeEntries.get(i).getValue();
			if(scheme.fund==selectedFund
					&& scheme.rule_type==ruletype )
  			 ratioOptions.add(-(int)(scheme.earnest/scheme.fund*100)+"%");		
		}
		return ratioOptions;
	}
	
	private void showRatioOptions(int ruletype)
	{
		ratioOptions.clear();
		ratioOptions=getRatioOptions(ruletype);

		// With no matching scheme, the rows and selectedRatio keep their previous values.
		if (!ratioOptions.isEmpty()) 
		{	
			// A single level is shown as plain text. Two or more get a selectable row whose
			// buttons report mode 2.
			if(ratioOptions.size()==1)
			{
				stopLossView.setVisibility(View.VISIBLE);				
				limitDContainer.setVisibility(View.GONE);	
				stopLossView.setText(ratioOptions.get(0));			
			}
			else
			{
				stopLossView.setVisibility(View.GONE);				
				limitDContainer.setVisibility(View.VISIBLE);				
				limitDContainer.setNumColumns(ratioOptions.size());
				limitDContainer.setAdapter(new OptionAdapter(limitDContainer, ratioOptions, 2));		
			}
			
			//获取止损比例百分数 
			String s=ratioOptions.get(0);	
			// Strips the leading "-" and trailing "%", so "-20%" gives 20. This always picks the
			// first level, matching the button shown first.
			selectedRatio = Float.parseFloat(s.substring(1, s.length()-1));
		}
	}
	
	private void initViews(View view)
	{
		stopGainTemplate = ResourceUtils.getString(R.string.trigger_stop_gain);//止盈线
		stopLossTemplate = ResourceUtils.getString(R.string.trigger_stop_loss);//止损线
		stopGainView = (TextView)view.findViewById(R.id.stop_gain);
		stopLossView = (TextView)view.findViewById(R.id.stop_loss);
		typeView=(TextView)view.findViewById(R.id.type);
		
		fundUseRatioTemplate = ResourceUtils.getString(R.string.sfundb_fund_use_ratio_text);//可用配资额度
		handlingChargeTemplate = ResourceUtils.getString(R.string.handling_charge_text);    //配资使用费
		amountGuaranteedTemplate = ResourceUtils.getString(R.string.amount_guaranteed_text);//到期保证金

		((TextView)view.findViewById(R.id.buy_variety_name)).setText(fundInfo.stock_name);
		((TextView)view.findViewById(R.id.buy_variety_code)).setText(fundInfo.stock_code);

		//确认认购按钮
		commitButton = (Button)view.findViewById(R.id.subscribe_commit);
		commitButton.setOnClickListener(this);
		// Stays disabled until updateFundUseRatio sees a usable amount from the server.
		commitButton.setEnabled(false);
		
		fundUseRatioView = (TextView)view.findViewById(R.id.fund_use_ratio);//可用配资额
		handlingChargeView = (TextView)view.findViewById(R.id.handling_charge);//配资使用费
		amountGuaranteedView = (TextView)view.findViewById(R.id.amount_guaranteed);//到期保证金
		
		fundContainer = (SelectViewContainer)view.findViewById(R.id.position_fund_table);//资金列表
		limitContainer = (SelectViewContainer)view.findViewById(R.id.position_limit_container);//规则类型	
		limitDContainer = (SelectViewContainer)view.findViewById(R.id.position_limitD_container);//规则下止损线
		// Checking this box makes the pre-order bill the fee to account type 6 and send the fee as
		// points.
		jfCheckBox = (CCheckBox) view.findViewById(R.id.check_jf);//积分勾选框
		jfCheckBox.setCheck_box(R.drawable.check_box_unchecked);
		jfCheckBox.setCheck_box_checked(R.drawable.check_box_checked);
	}

	/**
	 * @Description: 更新可用配资额
	 */
	private void updateFundUseRatio()
	{
		// "--" is shown and the commit button stays disabled while the available amounts are not
		// yet loaded.
		String amount = "--";
		String ratio = "--";
		if(amountInfos != null)
		{
			AmountAndRatio.Info info = amountInfos.get(fundCodes.get(fundIndex));
			amount = String.valueOf(info.amount);
			ratio = info.percent;
		}
		
		String text = fundUseRatioTemplate.replace("[number]", amount).replace("[use_ratio]", ratio);
		// The amount is searched from the start and the ratio from the end, so the two spans are
		// highlighted separately.
		int amountIndex = text.indexOf(amount);
		int ratioIndex = text.lastIndexOf(ratio);
		fundUseRatioView.setText(ResourceUtils.highlight(ResourceUtils.highlight(text, ratioIndex, ResourceUtils.getColor(R.color.text_color_007aff)), amountIndex, amountIndex + amount.length(), ResourceUtils.getColor(R.color.text_color_007aff)));
	
		// Disabling the button here also keeps submitPreOrder from running before amountInfos is
		// loaded, since it reads that map.
		commitButton.setEnabled(!amount.equals("0") && !amount.equals("--"));//可用配资额为0或者为--不能点买
	}

	/**
	 * @Description: 更新规则类型
	 */
	private void updatePositionTypes()
	{
		positionTypes.clear();
		positionTypes = getRuleTypes(selectedFund);
		// indexOf returns -1 when "T+1" is absent, so max clamps that to 0, the only remaining
		// type.
		positionIndex = Math.max(0, positionTypes.indexOf("T+1"));
		
		// A single rule type is fixed as text and sets ruleType directly. Otherwise a row of
		// mode-1 buttons lets the user choose.
		if(positionTypes.size()==1)
		{
			typeView.setVisibility(View.VISIBLE);
			limitContainer.setVisibility(View.GONE);
			
			typeView.setText(positionTypes.get(0));
			
			if(positionTypes.get(0).equals("T+1"))
				ruleType=101;
			else if(positionTypes.get(0).equals("T+1|D"))
				ruleType=102;	
		}
		else
		{
			typeView.setVisibility(View.GONE);
			limitContainer.setVisibility(View.VISIBLE);
			
			limitContainer.setNumColumns(positionTypes.size());
			limitContainer.setAdapter(new OptionAdapter(limitContainer, positionTypes, 1));
		}
	}
	
	private SfundbSchemes.Scheme findSelectedScheme()
	{
		SfundbSchemes.Scheme selectedScheme = new SfundbSchemes.Scheme();
		
		for (int i = 0; i < schemeEntries.size(); i++) 
		{
			SfundbSchemes.Scheme scheme = schemeEntries.get(i).getValue();
			
			// Rebuilds the earnest from the chosen percent, e.g. fund 10000 with ratio 20 must
			// match earnest 2000 exactly. The first match in sorted order wins, and null means no
			// scheme fits the current selection.
			if(scheme.fund==selectedFund
					&& scheme.earnest==selectedFund*selectedRatio/100
					&& scheme.rule_type == ruleType)
			{
				selectedScheme = scheme;
				return selectedScheme;
			}
		}
		return null;
	}
	
	/**
	* @Description: 更新手续费，保证金
	*/
	private void updateFeeViews()
	{
		SfundbSchemes.Scheme scheme = findSelectedScheme();
		
		// Without a matching scheme, the fee and deposit lines keep their previous text.
		if(scheme != null)
		{
			String fee = ResourceUtils.formatMoney(Float.valueOf(scheme.fee_total));//费用
			this.fee = scheme.fee_total;
			String text = handlingChargeTemplate.replace("[number]", fee);
			handlingChargeView.setText(ResourceUtils.highlight(text, text.indexOf(fee), ResourceUtils.getColor(R.color.text_color_007aff)));
			
			String bail = ResourceUtils.formatMoney(Float.valueOf(scheme.earnest));//保证金
			text = amountGuaranteedTemplate.replace("[number]", bail);
			amountGuaranteedView.setText(ResourceUtils.highlight(text, text.indexOf(bail), ResourceUtils.getColor(R.color.text_color_007aff)));
		}
	}
	
	/*
	 * 更新止盈线的值
	 */
	private void updateStopGainView()
	{
		SfundbSchemes.Scheme scheme = findSelectedScheme();
		
		if(scheme != null)
		{
			// Stop-gain as a whole percent of the fund, e.g. zy 1500 on fund 10000 shows "15".
			String amount = ResourceUtils.formatNumber("0", Float.valueOf(scheme.zy/scheme.fund * 100));			
			String text = stopGainTemplate.replace("[amount]", amount);
			stopGainView.setText(ResourceUtils.highlight(text, text.indexOf(amount), ResourceUtils.getColor(R.color.profit_gain_red)));
		}
	}
	
	private void showPointsNotEnoughDialog() 
	{
		String points = ResourceUtils.getString(R.string.points_not_enough).replace("[number]", availablePoints);
		new CAlertDialog.Builder(getActivity())
				 .setTitle(R.string.dialog_title_text).setMessage(points)
				 .setDrawableLeft(R.drawable.alert_warn)
				 .setPositiveListener(new CAlertDialog.onPositiveListener() 
				 {
					 @Override
					 public void onPositive() 
					 {
						 // Closing the dialog unchecks the points box, so the next submit pays the
						 // fee from account type 4.
						 jfCheckBox.setChecked(false);
					 }
				 }).show();
	}
	
	private void showRechargeDialog()
	{
		new CAlertDialog.Builder(getActivity())
				 .setTitle(R.string.dialog_title_text).setDrawableLeft(R.drawable.alert_warn)
				 .setMessage("操盘宝余额不足,请先充值!").setButtonNegativeText("取消").setButtonPositiveText("立即充值")
				 .setPositiveListener(new CAlertDialog.onPositiveListener() 
				 {
					 @Override
					 public void onPositive() 
					 {
						   // The recharge page is opened with type=1 and the current session id
						   // added to the configured base URL.
						   openWebPage("充值", serviceBindUrl+ RequestInfo.PROD_URL.getOperationType()+"?type=1&session_id=" + sessionId);
					 }
				 }).show();
	}	
	
	private void requestSchemes()
	{
		// The reply comes back as raw JSON through onRawResponse, which reloads and stores the
		// schemes.
		SfundbSchemes.doRequest(this, null);
	}

	private void requestAccountInfo()
	{
		AccountInfo.Params params = new AccountInfo.Params();
		params.uid = App.userPrefs.getUid();
		// The reply updates availablePoints in onResume.
		AccountInfo.doRequest(params, this);
	}

	private void submitPreOrder()
	{
		SfundbSchemes.Scheme scheme = findSelectedScheme();
		// Nothing is sent when the current selection matches no scheme.
		if(scheme != null)
		{
			SfundbPreOrder.Params params = new SfundbPreOrder.Params();
			params.token = "1";
			params.uid = UserPrefs.getInstance(getActivity()).getUid();
			params.stock_name = fundInfo.stock_name;
			params.stock_code = fundInfo.stock_code;
			params.scheme_num = scheme.scheme_num;
			params.stock_fund = scheme.fund;//配资金额
			params.fee_account_type = (jfCheckBox.isChecked() ? 6 : 4);//费用账户
			params.earnest_account_type = 4.0f;					  //保证金账户
			params.integral = (jfCheckBox.isChecked() ? fee : 0.0f);//手续费
			// Safe to read here only because the commit button is enabled after amountInfos has an
			// entry for each listed fund.
			params.stock_amount = amountInfos.get(fundCodes.get(fundIndex)).amount;
			params.price = currentPrice;
			SfundbPreOrder.doRequest(params, this);
			
			// The wait dialog is keyed by operation type, and onResponse hides it with the same
			// key.
			showWaitDialog(RequestInfo.STF_PER_ORDER.getOperationType());
		}
	}

	@Override
	public int onRequestError(String operationType, int errorCode, String errorText, String sessionID)
	{
		// Returns 0 for the codes handled here. Any other code falls through to the base class,
		// whose result is returned.
		int ret = 0;
		if(errorCode == 30007
		|| errorCode == 30015) 
		{
			// These codes trigger a fresh scheme request.
			requestSchemes();
		}
		else if(errorCode == 30014)//余额不足
		{
			showRechargeDialog();
		}
		else if(errorCode == 31212)
		{
			// This code re-requests the available amounts for the current fund list.
			requestAmountAndRatio(fundInfo.stock_code, fundCodes);
		}
		else if(errorCode == 30023)
		{
			showPointsNotEnoughDialog();
		}
		else
		{
			ret = super.onRequestError(operationType, errorCode, errorText, sessionID);
		}
		return ret;
	}

	@Override
	public void onResponse(String type, BaseRes res, String dataKey)
	{
		if(RequestInfo.STF_PER_ORDER.getOperationType().equals(type))
		{
			hideWaitDialog(type);
			SfundbPreOrder preOrder = (SfundbPreOrder)res;
			// Only a successful pre-order moves on. Otherwise the wait dialog is just closed.
			if(preOrder.error_code == NetworkResultInfo.SUCCESS.getValue())
			{
				startInstructCommit(preOrder);
			}
		}
		else if(RequestInfo.STF_HQ.getOperationType().equals(type))
		{
			SfundbHQInfo info = (SfundbHQInfo)res;
			if(info.error_code == NetworkResultInfo.SUCCESS.getValue())
			{
				// Both quote replies refresh the price sent with the next pre-order. GET_HQ takes
				// its first record.
				currentPrice = info.New;
			}			
		}
		else if(RequestInfo.GET_HQ.getOperationType().equals(type))
		{
			GetHQInfo info = (GetHQInfo)res;
			if(info.error_code == NetworkResultInfo.SUCCESS.getValue())
			{
				currentPrice = info.records.get(0).New;
			}
		}
		else if(RequestInfo.MYACCOUNT_MOUNT_URL.getOperationType().equals(type))//获取账户信息
		{
			AccountInfo info = (AccountInfo) res;
			AccountInfo.getamount amount = new AccountInfo.getamount();
			availablePoints = info.getamount.jf.available;
		}
		else if(RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(type))
		{
			UnsignAgreement unsignAgreement = (UnsignAgreement)res;
			if(unsignAgreement.error_code == NetworkResultInfo.SUCCESS.getValue())
			{
				ArrayList<UnsignAgreement.Agreement> agreement = unsignAgreement.res_data;
				// An empty or missing list of unsigned agreements leaves the user on this screen.
				// Otherwise the host switches to the signing fragment with the list.
				if(agreement == null || agreement.size() == 0)
				{
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("unsign_agreement", agreement);
				getFragmentCallback().onFragmentChange(R.id.sign_agreement_fragment, bundle);
			}
		}
	}

	private void saveSchemes(SfundbSchemes schemes)
	{
		// Stores the schemes Java-serialized and Base64-encoded under "sfundb_scheme". A null
		// argument stores an empty string instead.
		UserPrefs prefs = UserPrefs.getInstance(getActivity());
		if(schemes != null)
		{
			try 
			{
				 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			     ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			     objectOutputStream.writeObject(schemes);
			     String schemesString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
				 prefs.setPref("sfundb_scheme", schemesString);
			} 
			catch (IOException e) 
			{
				// On a write failure the previous value stays, yet commit below still runs.
				e.printStackTrace();
			}
		}
		else
		{
			prefs.setPref("sfundb_scheme", "");
		}
		prefs.commit();
	}
	
	private void startInstructCommit(SfundbPreOrder preOrder)
	{
		Intent i = new Intent(getActivity(), InstructCommitActivity.class);
		i.putExtra("pre_order", preOrder);
		i.putExtra("sfundb_info", fundInfo);
		// positionIndex changes when a rule-type button is pressed or the fund's rule types are
		// reloaded. With a single type it is 0.
		i.putExtra("position_type",positionTypes.get(positionIndex));//规则类型
		// The fund label is re-formatted as money from the same fundCodes key used for the
		// pre-order.
		i.putExtra("buy_fund",ResourceUtils.formatMoney(Integer.valueOf(fundCodes.get(fundIndex))));//配资
		i.putExtra("buy_amount", amountInfos.get(fundCodes.get(fundIndex)).amount);//预计买入股数
		SfundbSchemes.Scheme scheme=findSelectedScheme();
		// The screen is only started when the selection still matches a scheme, so no screen opens
		// otherwise.
		if(scheme!=null)
		{
			i.putExtra("stop_time", scheme.stop_time);//强平期限
			i.putExtra("zy", ResourceUtils.formatNumber("0", Float.valueOf(scheme.zy / scheme.fund * 100)) + "%");//止盈线
			// The stop-loss value is made positive with abs before it is shown as a percent of the
			// fund.
			i.putExtra("zs", ResourceUtils.formatNumber("0", Float.valueOf(Math.abs(scheme.zs / scheme.fund * 100))) + "%");//止损线
			startActivity(i);
		}
	}
	
	private void requestAmountAndRatio(String code, List<String> funds)
	{
		AmountAndRatio.Params params = new AmountAndRatio.Params();
		params.stock_code = code;
		// Fund keys are sent comma-joined, e.g. "10000,20000". The reply map is keyed by those
		// same strings.
		params.funds = ResourceUtils.join(",", funds);
		AmountAndRatio.doRequest(params, this);
	}
	
	@Override
	public void onRawResponse(String operationType, String data, String dataKey)
	{
		if(RequestInfo.STF_SFUNDB_SCHEME.getOperationType().equals(operationType))//获取配资方案
		{
			// The wait dialog is closed before parsing, so a JSON failure just logs and leaves the
			// screen as it was.
			hideWaitDialog(operationType);
			SfundbSchemesParse parse = new SfundbSchemesParse();
			SfundbSchemes schemes;
			try 
			{
				schemes = (SfundbSchemes) parse.parse(new JSONObject(data));
				if(schemes.error_code == NetworkResultInfo.SUCCESS.getValue())
				{
					loadSchemes(schemes.stock_schemes);
					// Loads into the views first, then keeps a serialized copy in preferences.
					saveSchemes(schemes);
				}
			} 
			catch (JSONException e) 
			{				
				e.printStackTrace();
			}
		}
		else if(RequestInfo.STF_AVAIL_STOCK.getOperationType().equals(operationType))//获取可用配资
		{
			AmountAndRatioParse parse = new AmountAndRatioParse();
			AmountAndRatio info;
			try 
			{
				info = (AmountAndRatio) parse.parse(new JSONObject(data));
				if(info.error_code == NetworkResultInfo.SUCCESS.getValue())
				{
					// The map is replaced whole, then the usable-amount line and the commit button
					// state are refreshed for the current fund.
					amountInfos = info.mRecords;
					updateFundUseRatio();
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds select buttons for one row. The mode (0 fund, 1 rule type, 2 stop-loss) is also set
	 * as the button id, and onButtonClick uses that id to tell the rows apart.
	 */
	class OptionAdapter extends SelectViewAdapter
	{
		private int mode;

		public OptionAdapter(IIdentifier identifier, List<String> data, int mode)
		{
			super(identifier, SubscribeConfirmFragment.this.getActivity(), data);
			this.mode = mode;
		}

		private int getLayoutId()
		{
			// Rule-type and stop-loss rows share one item layout, and fund buttons use another.
			return (mode==1||mode==2) ? R.layout.position_limit_item : R.layout.position_fund_item;
		}

		@Override
		public SelectView bindView(int position, View view, ViewGroup viewGroup)
		{
			SelectView sv = null;
			if (view == null)
			{
				sv = (SelectView)inflater.inflate(getLayoutId(), null);
			} 
			else
			{
				sv = (SelectView)view;
			}
			// With two rule types, the rule-type row always shows "T+1" first. Each tag holds that
			// label's real index in positionTypes, e.g. for ["T+1|D","T+1"] button 0 reads "T+1"
			// with tag 1.
			if(mode==1)
			{
				if(position==0&&((String)getItem(position)).equals("T+1|D"))
				{
					sv.setText("T+1");
					sv.setTag(1);
				}
				else if(position==1&&((String)getItem(position)).equals("T+1"))
				{
					sv.setText("T+1|D");
					sv.setTag(0);					
				}
				else
				{
					sv.setText((String)getItem(position));
					sv.setTag(position);
				}
			}
			else
			{
				sv.setText((String)getItem(position));
				sv.setTag(position);
			}
			sv.setId(mode);
			sv.setSelectButtonClickListener(SubscribeConfirmFragment.this);
			return sv;
		}
	}
	
	/**
	 * Dispatches on the button id set by OptionAdapter. Every press ends by recomputing stop-gain
	 * and fees for the new selection.
	 */
	@Override
	public void onButtonClick(View selectView)
	{
		//规格类型变化
		if(selectView.getId()==1)
		{
			positionIndex = (Integer)selectView.getTag();
			
			if(positionTypes.get(positionIndex).equals("T+1"))
			 ruleType=101;
		    else if(positionTypes.get(positionIndex).equals("T+1|D"))
			  ruleType=102;	
			// Choosing a rule type resets the stop-loss to that type's first level.
			showRatioOptions(ruleType);//列出该规则类型下的止损线
		}									      			

        if (selectView.getId() == 2) 
        {			
			ratioIndex = (Integer) selectView.getTag();
			
			//获取止损比例百分数
			String s=ratioOptions.get(ratioIndex);
			// Same parsing as showRatioOptions, e.g. "-30%" gives 30.
			selectedRatio = Float.parseFloat(s.substring(1, s.length() - 1));
		} 
        else if (selectView.getId() == 0) 
		{
			fundIndex = (Integer)selectView.getTag();
			selectedFund = Float.valueOf(fundCodes.get(fundIndex));
			// A new fund rebuilds everything after it: the usable amount and commit state, the
			// rule types, then the stop-loss levels.
			updateFundUseRatio();

			updatePositionTypes();
			// With two rule types, positionIndex now points at "T+1", so ruleType is set to match.
			// With one type, updatePositionTypes already set it.
			if(positionTypes.size() > 1)
			  ruleType=101;
			showRatioOptions(ruleType);//列出该规则类型下的止损线
		}
		
		updateStopGainView();
		updateFeeViews();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Both arguments must be present before the views are built. The activity must be a
		// SuperActivity for the title cast below.
		fundInfo = (SfundbInfo)getArguments().getSerializable("sfundb_info");
		currentPrice = getArguments().getFloat("curr_price", 1.0f);
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		((SuperActivity)activity).getTitleBar().setTitle("点买选项");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The session id is read once per view creation and used only in the recharge URL.
		sessionId = UserPrefs.getInstance(context).getSessionId();
		serviceBindUrl = ResourceUtils.getString(R.string.service_bind);
		return inflater.inflate(R.layout.fragment_stock_subscribe, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Binds the views that loadSchemes writes into during onResume.
		initViews(view);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(!initialized)
		{
			requestSchemes();
			initialized = false;
		}
		// Rebuilds all option rows from the "stock_scheme" argument on every resume, keeping the
		// current fundIndex.
		loadSchemes((HashMap<String, SfundbSchemes.Scheme>)getArguments().getSerializable("stock_scheme"));
		
		// Refreshes the points balance each time the screen returns.
		requestAccountInfo();
	}

	@Override
	public void onClick(View v)
	{
		if(R.id.subscribe_commit == v.getId()) 
		{
			if(App.isLogin()) 
			{
				// Logged-in users submit at once. After a fresh login the user is not submitted
				// but sent through the account and agreement checks instead.
				submitPreOrder();
			} 
			else
			{
				((SuperActivity)getActivity()).showLoginActivity(new BaseActivity.LoginCallback() 
				{
					@Override	
					public void onLoginSuccess() 
					{
						requestAccountInfo();
						UnsignAgreement.doRequest("7", "1", SubscribeConfirmFragment.this);
					}

					@Override
					public void onLoginCancel() 
					{					
					}
				});
			}
		}
	}

    public void openWebPage(String title, String url)
    {
    	Intent i = new Intent(getActivity(), WebActivity.class);
    	i.putExtra("title", title);
    	i.putExtra("url", url);
    	startActivity(i);
    }
	
	class SchemeComparator implements Comparator
	{
		private int compareEntries(Map.Entry<String, SfundbSchemes.Scheme> first, Map.Entry<String, SfundbSchemes.Scheme> second)
		{
			SfundbSchemes.Scheme scheme1 = first.getValue();
			SfundbSchemes.Scheme scheme2 = second.getValue();
			// Float differences are cast to int, so funds or earnests less than 1 apart compare as
			// equal, e.g. a difference of 0.5 gives 0.
			int result = (int)(scheme1.fund - scheme2.fund);
			if(result == 0)
			{
				result = (int)(scheme1.earnest - scheme2.earnest);
			}
			return result;
		}

		@Override
		public int compare(Object lhs, Object rhs)
		{
			return compareEntries((Map.Entry<String, SfundbSchemes.Scheme>)lhs, (Map.Entry<String, SfundbSchemes.Scheme>)rhs);
		}
	}
	
}
