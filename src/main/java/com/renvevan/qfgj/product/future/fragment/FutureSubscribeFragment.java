/*
 * Shows the futures buy-option screen, lets the user pick a stop-loss amount and sends a pre-order
 * whose success opens the confirmation screen. Scheme data arrives in two steps: the scheme list
 * is held in pendingSchemes until the detail response comes, then applySchemes merges detail fees
 * into copies of the matching schemes and refreshSelection redraws stop-loss, profit, fee and
 * deposit texts. selectedIndex always indexes displayZsList, while the popup works on zsList, so
 * choices are mapped between the two lists by value. A timer polls the quote every three seconds
 * while the fragment is resumed and visible, keeping currentPrice current for the order. Tapping
 * submit while logged out runs login, account and qualification requests instead of ordering.
 */
package com.renvevan.qfgj.product.future.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.comm.Schemes2;
import com.renvevan.qfgj.comm.Schemes2Detail;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CCheckBox;
import com.renvevan.qfgj.customview.PopupWindowSelectView;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.product.comm.CheckBuyQualification;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.GetPool;
import com.renvevan.qfgj.mode.product.comm.GetPoolParse;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.future.FuturePreOrder;
import com.renvevan.qfgj.mode.settings.AccountInfo;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.PoolInfo;
import com.renvevan.qfgj.product.future.activity.FutureInstructCommitActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * 期货点买选项。
 */
public class FutureSubscribeFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Argument keys read in onAttach; the first two are also reused as extra names when opening
     * the commit screen, while the price key is only read.
     */
    private static final String KEY_LOOK_BULLISH = "look_bullish";
    private static final String KEY_POOL_INFO = "pool_info";
    private static final String KEY_CURRENT_PRICE = "curr_price";
    
    /**
     * Milliseconds between quote requests; each tick calls requestHqQuote.
     */
    private static final int TIMER_DELAY = 3000;
    
    /**
     * The scheme list in use; applySchemes replaces it and saveSchemes persists it.
     */
    private Schemes2 schemes;
    /**
     * Scheme list from the latest F_FUTURE_SCHEME_V2 response, kept until the detail response
     * arrives and cleared after it is applied.
     */
    private Schemes2 pendingSchemes;
    /**
     * When its details list is non-empty, lookups use the merged scheme copies attached to each
     * detail item; otherwise they fall back to the raw scheme list.
     */
    private Schemes2Detail schemesDetail;
    /**
     * onResume calls requestSchemes only while this flag is false.
     */
    private boolean initialRequested = true;
    
    // 服务费提成
    private String serviceChargeText;
    /**
     * Resource text set in onCreateView and used as the prefix of the recharge page URL.
     */
    private String serviceBindText;
    // 保证金
    private String amountGuaranteedText;
    
    private TextView handlingChargeView;
    private TextView amountGuaranteedView;
    /**
     * Built in initViews but started only by setTimerRunning, so it never runs before the views
     * exist.
     */
    private TickTimer countdownTimer;
    
    private CCheckBox useIntegral;
    
    // 止损额
    private RelativeLayout layoutLoss;
    private TextView stopLossText;
    private ImageView selectLossIcon;
    
    private boolean lookBullish;
    private PoolInfo poolInfo;
    private float currentPrice;
    
    private LayoutInflater layoutInflater;
    
    private String sessionId;
    
    /**
     * zsList holds the distinct stop-loss values of the raw schemes for the current direction,
     * sorted largest first, and is what the popup lists; displayZsList is rebuilt on every
     * refreshSelection and is the list selectedIndex points into.
     */
    private List<Integer> zsList = new ArrayList<Integer>();
    private List<Integer> displayZsList = new ArrayList<Integer>();
    private int selectedIndex;
    
    /**
     * Filled from the account-info response and inserted into the points-not-enough message; stays
     * empty until that response arrives.
     */
    private String availableScore = "";
    /**
     * Set to the selected scheme's feeshow in updateFeeTexts and sent as the order's integral
     * value when the points checkbox is ticked.
     */
    private float integralFee = 0;
    
    /**
     * One holder per row in rowIds order: 0 product, 1 lots, 2 direction, 3 close time, 4 profit.
     */
    private ArrayList<TextPairHolder> itemViews;
    
    
    private PopupWindowSelectView popupSelect;
    
    /**
     * Each tick fetches a new quote; the response updates currentPrice in onResponse.
     */
    private TickTimer.Listener timerCallback = new TickTimer.Listener() {
        @Override
        public void onTick() {
            requestHqQuote();
        }
    };
    
    /**
     * Restores full window alpha and drops the popup reference, so the popup's commit and close
     * buttons are only handled while it is showing.
     */
    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // 还原
            setBackgroundAlpha(1f);
            if (popupSelect != null) {
                popupSelect = null;
            }
        }
    };
    
    /**
     * Orders schemes by scheme_num ascending, then by rule_type. Example: items (3,2) and (3,1)
     * have a scheme difference of 0, so the rule difference 1 decides and (3,1) sorts first.
     */
    class SchemeComparator implements Comparator {
        
        private SchemeComparator() {
        }
        
        public int compareScheme(Schemes2.Scheme2Item s1, Schemes2.Scheme2Item s2) {
            int schemeNumDiff = s1.scheme_num - s2.scheme_num;
            int ruleTypeDiff = s1.rule_type - s2.rule_type;
            return schemeNumDiff == 0 ? ruleTypeDiff : schemeNumDiff;
        }
        
        @Override
        public int compare(Object arg0, Object arg1) {
            return compareScheme((Schemes2.Scheme2Item) arg0, (Schemes2.Scheme2Item) arg1);
        }
        
    }
    
    /**
     * Sorts largest first by negating the difference. Example: 500 against 300 gives (500-300)*-1
     * = -200, so the list becomes [500, 300].
     */
    class ZsDescComparator implements Comparator {
        
        private ZsDescComparator() {
        }
        
        public int compareDesc(Integer integer, Integer other) {
            return (integer - other) * -1;
        }
        
        @Override
        public int compare(Object arg0, Object arg1) {
            return compareDesc((Integer) arg0, (Integer) arg1);
        }
        
    }
    
    public FutureSubscribeFragment() {
    }
    
    public FutureSubscribeFragment(int layoutId) {
        super(layoutId);
    }
    
    /**
     * Linear search returning the first item with the given scheme_num, or null; applySchemes
     * treats null as a scheme list that no longer matches the details.
     */
    private Schemes2.Scheme2Item findSchemeItem(Schemes2 schemes, int schemeNum) {
        for (Schemes2.Scheme2Item item : schemes.schemes) {
            if (item.scheme_num == schemeNum) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Row ids filled by initItemRows in this order; the titles array drives the loop, so it may
     * hold at most five entries.
     */
    private static int[] rowIds = new int[]{
    R.id.row_01,
    R.id.row_02,
    R.id.row_03,
    R.id.row_04,
    R.id.row_05
    };

    /**
     * Called from onViewCreated, after onAttach has set lookBullish and poolInfo, which
     * initItemRows needs for the product and direction rows.
     */
    private void initViews(View view) {
        serviceChargeText = ResourceUtils.getString(R.string.service_charge_text);
        amountGuaranteedText = ResourceUtils.getString(R.string.amount_guaranteed_text);
        
        handlingChargeView = (TextView) view.findViewById(R.id.handling_charge);
        amountGuaranteedView = (TextView) view.findViewById(R.id.amount_guaranteed);
        useIntegral = (CCheckBox) view.findViewById(R.id.check_jf);
        
        // Drawables for the unticked and ticked states of the points checkbox.
        useIntegral.setCheck_box(R.drawable.select_n);
        useIntegral.setCheck_box_checked(R.drawable.select_p);
        
        layoutLoss = (RelativeLayout) view.findViewById(R.id.layout_loss);
        layoutLoss.setOnClickListener(this);
        stopLossText = (TextView) view.findViewById(R.id.stop_loss);
        selectLossIcon = (ImageView) view.findViewById(R.id.select_loss);
        
        initItemRows(view);
        
        // 提交
        view.findViewById(R.id.subscribe_commit).setOnClickListener(this);
        
        countdownTimer = new TickTimer(timerCallback, TIMER_DELAY);
    }
    
    /**
     * Stores the list as a Java-serialized, Base64-encoded string under the "future_scheme_v2"
     * preference; a null list stores an empty string. An IOException is printed and the commit
     * still runs.
     */
    private void saveSchemes(Schemes2 schemes) {
        UserPrefs pref = UserPrefs.getInstance(getActivity());
        if (schemes != null) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bo);
                out.writeObject(schemes);
                pref.setPref("future_scheme_v2", new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            pref.setPref("future_scheme_v2", "");
        }
        pref.commit();
    }
    
    /**
     * Rebuilds zsList from the raw schemes for the current direction, then, if there are details,
     * sorts them by index and attaches to each a new Scheme2Item that copies the matching scheme's
     * fields and takes fee, trade_fee, feeshow and invert_fee from the detail.
     */
    private void applySchemes(Schemes2 schemes, Schemes2Detail schemesDetail) {
        this.schemes = schemes;
        this.schemesDetail = schemesDetail;
        zsList.clear();
        displayZsList.clear();
        for (int i = 0; i < this.schemes.schemes.size(); i++) {
            Schemes2.Scheme2Item s = this.schemes.schemes.get(i);
            int zs = s.zs;
            if (s.oper_type == currentOperType() && !zsList.contains(zs)) {
                zsList.add(zs);
            }
        }
        
        Collections.sort(zsList, this.new ZsDescComparator());
        
        // Sorting by index means the first-match searches in buildZsList and findSelectedScheme
        // prefer the detail with the lowest index.
        if (this.schemesDetail.details.size() > 0) {
            
            Collections.sort(this.schemesDetail.details, new Comparator() {

                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareIndex((Schemes2Detail.Schemes2DetailItem) arg0, (Schemes2Detail.Schemes2DetailItem) arg1);
                }

                public int compareIndex(Schemes2Detail.Schemes2DetailItem a, Schemes2Detail.Schemes2DetailItem b) {
                    return a.index - b.index;
                }
            });
            
            for (int i = 0; i < this.schemesDetail.details.size(); i++) {
                Schemes2Detail.Schemes2DetailItem detailItem = this.schemesDetail.details.get(i);
                Schemes2.Scheme2Item s = findSchemeItem(this.schemes, detailItem.scheme_num);
                // A scheme for the other direction is left without a copy, so that detail is
                // skipped by every later lookup.
                if (s != null && s.oper_type == currentOperType()) {
                    Schemes2.Scheme2Item item = new Schemes2.Scheme2Item();
                    item.zs = s.zs;
                    item.zy = s.zy;
                    item.earnest = s.earnest;
                    item.rule_type = s.rule_type;
                    item.sub_type = s.sub_type;
                    item.oper_type = s.oper_type;
                    item.scheme_num = s.scheme_num;
                    item.fee = this.schemesDetail.details.get(i).fee;
                    item.trade_fee = this.schemesDetail.details.get(i).trade_fee;
                    item.feeshow = this.schemesDetail.details.get(i).feeshow;
                    item.invert_fee = this.schemesDetail.details.get(i).invert_fee;
                    this.schemesDetail.details.get(i).scheme = item;
                } else if (s ==null) {
                    requestSchemes();
                    return;
                }

            }
        }
        
        
        // Redraws with the current selection; refreshSelection resets it to 0 if it no longer fits
        // the rebuilt list.
        refreshSelection(selectedIndex);
    }
    
    /**
     * Copies only the code and name from the pool response, creating poolInfo when there is none,
     * so other PoolInfo fields are kept.
     */
    private void updatePoolInfo(GetPool pool) {
        if (pool != null) {
            if (poolInfo == null) {
                poolInfo = new PoolInfo();
            }
            poolInfo.stock_code = pool.poolInfo.stock_code;
            poolInfo.stock_name = pool.poolInfo.stock_name;
        }
    }
    
    /**
     * Passes the pre-order, pool, direction and the selected scheme's profit and stop-loss
     * amounts, each formatted as a whole number followed by the 元 unit. Nothing opens if no scheme
     * matches the selection.
     */
    private void openCommitActivity(FuturePreOrder data) {
        Schemes2.Scheme2Item schemeItem = findSelectedScheme();
        if (schemeItem != null) {
            Intent intent = new Intent(getActivity(), FutureInstructCommitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pre_order", data);
            intent.putExtra(KEY_POOL_INFO, poolInfo);
            intent.putExtra(KEY_LOOK_BULLISH, lookBullish);
            intent.putExtra("zy",  ResourceUtils.formatNumber("0", Integer.valueOf(schemeItem.zy)) + " 元");
            intent.putExtra("zs", ResourceUtils.formatNumber("0", Integer.valueOf(schemeItem.zs)) + " 元");
            startActivity(intent);
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////////
    // Helpers
    
    private void setTimerRunning(boolean running) {
        if (countdownTimer != null) {
            if (running) {
                if (!countdownTimer.isRunning()) {
                    countdownTimer.start();
                }
            } else {
                if (countdownTimer.isRunning()) {
                    countdownTimer.stop();
                }
            }
        }
    }

    /**
     * Binds each row, sets its title from the string array, then fills the fixed subtitles; row 4
     * is filled later by updateProfitText.
     */
    private void initItemRows(View view) {
        itemViews = new ArrayList<TextPairHolder>();
        String[] colors = ResourceUtils.getStringArray(R.array.future_subscribe_text_array);
        for (int i = 0; i < colors.length; i++) {
            View row = view.findViewById(rowIds[i]);
            TextPairHolder holder = bindItemRow(row);
            holder.titleView.setText(colors[i]);
            itemViews.add(holder);
        }
        // 品种
        itemViews.get(0).subtitleView.setText(buildStockTitle());
        // The lot count is fixed at one, matching params.times = 1 in submitOrder.
        itemViews.get(1).subtitleView.setText("1" + "手");
        if (lookBullish) {
            itemViews.get(2).subtitleView.setText("看多");
        } else {
            itemViews.get(2).subtitleView.setText("看空");
        }
        itemViews.get(3).subtitleView.setText(R.string.future_trade_close_time);
    }
    
    /**
     * Makes the row visible and returns the holder with its name and content views.
     */
    private TextPairHolder bindItemRow(View view) {
        view.setVisibility(View.VISIBLE);
        
        TextPairHolder holder = new TextPairHolder();
        holder.titleView = (TextView) view.findViewById(R.id.item_name);
        holder.subtitleView = (TextView) view.findViewById(R.id.item_content);
        return holder;
    }
    
    // 请求账户信息
    private void requestAccountInfo() {
        AccountInfo.Params params = new AccountInfo.Params();
        params.uid = App.userPrefs.getUid();
        AccountInfo.doRequest(params, this);
    }
    
    // 进入模拟期货首页
    private void openSimulationHome() {
        Intent intent = new Intent();
        intent.putExtra("simulation_future", true);
        intent.setClass(getActivity(), ProductHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    /**
     * Answered in onRawResponse, which parses the pool JSON and updates poolInfo; sent when a
     * request fails with error 30013.
     */
    private void requestPool() {
        GetPool.Params params = new GetPool.Params();
        params.p_type = "spif";
        GetPool.doRequest(params, this);
    }
    
    /**
     * The positive button opens the recharge page at serviceBindText plus the operation type,
     * "?type=1" and the session id read in onCreateView.
     */
    private void showInsufficientBalanceDialog() {
        new CAlertDialog.Builder(getActivity())
        .setTitle(R.string.dialog_title_text)
        .setDrawableLeft(R.drawable.alert_warn)
        .setMessage("操盘宝余额不足,请先充值!")
        .setButtonNegativeText("取消")
        .setButtonPositiveText("立即充值")
        .setPositiveListener(new CAlertDialog.onPositiveListener() {

            @Override
            public void onPositive() {
                openWebPage("充值", serviceBindText + RequestInfo.PROD_URL.getOperationType() + "?type=" + 1 + "&session_id=" + sessionId);
            }
        })
        .show();
    }
    
    /**
     * Builds "name, two tabs, code" with each part coloured. Example: name "A" and code "B1"
     * colour spans [0,1) and [3,5), since the tabs take indexes 1 and 2. Null fields become empty,
     * but poolInfo itself must be set.
     */
    private CharSequence buildStockTitle() {
        SpannableStringBuilder value = new SpannableStringBuilder(ResourceUtils.nullToEmpty(poolInfo.stock_name));
        int s = 0;
        int e = s + ResourceUtils.nullToEmpty(poolInfo.stock_name).length();
        value.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_222222)), 0, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        value.append("\t\t");
        
        s = value.length();
        e = s + ResourceUtils.nullToEmpty(poolInfo.stock_code).length();
        value.append(ResourceUtils.nullToEmpty(poolInfo.stock_code));
        value.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_222222)), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return value;
    }
    
    /**
     * Sends a pre-order for the selected scheme at the latest quoted price; nothing is sent when
     * no scheme matches. The wait dialog shown here is hidden in the F_PER_ORDER branch of
     * onResponse.
     */
    private void submitOrder() {
        Schemes2.Scheme2Item schemeItem = findSelectedScheme();
        if (schemeItem != null) {
            FuturePreOrder.Params params = new FuturePreOrder.Params();
            params.stock_name = poolInfo.stock_name;
            params.stock_code = poolInfo.stock_code;
            params.scheme_num = schemeItem.scheme_num;
            // With the points box ticked the fee account type is 6 and the integral carries
            // integralFee; otherwise type 4 and integral 0.
            params.fee_account_type = useIntegral.isChecked() ? 6 : 4;
            params.earnest_account_type = 4f;
            params.integral = useIntegral.isChecked() ? integralFee : 0f;
            params.stock_amount = schemeItem.amount;
            params.price = currentPrice;
            // 1 for bullish and 2 for bearish, the same mapping as currentOperType.
            params.buy_type = lookBullish ? 1 : 2;
            params.times = 1;
            params.fee = schemeItem.feeshow;
            FuturePreOrder.doRequest(params, this);
            
            showWaitDialog(RequestInfo.F_PER_ORDER.getOperationType());
            
        }
    }
    
    // 获取最新行情信息
    private void requestHqQuote() {
        GetHQInfo.doRequest(poolInfo.stock_code, this);
    }
    
    /**
     * Matched against each scheme's oper_type: 1 when bullish, 2 when bearish.
     */
    private int currentOperType() {
        return lookBullish ? 1 : 2;
    }
    
    /**
     * Collects distinct stop-loss values for the current direction, from the details' merged
     * copies when any details exist, else from the raw schemes after sorting them in place with
     * SchemeComparator, then sorts the result largest first.
     */
    private List<Integer> buildZsList() {
        List<Integer> zsList = new ArrayList<Integer>();
        if (schemesDetail.details.size() > 0) {
            for (int i = 0; i < this.schemesDetail.details.size(); i++) {
                Schemes2Detail.Schemes2DetailItem detailItem = this.schemesDetail.details.get(i);
                if (detailItem.scheme != null && detailItem.scheme.oper_type == currentOperType() && !zsList.contains(detailItem.scheme.zs)) {
                    zsList.add(detailItem.scheme.zs);
                }
            }
        } else {
            Collections.sort(schemes.schemes, new SchemeComparator());
            for (int i = 0; i < schemes.schemes.size(); i++) {
                Schemes2.Scheme2Item s = schemes.schemes.get(i);
                if (s.oper_type == currentOperType() && !zsList.contains(s.zs)) {
                    zsList.add(s.zs);
                }
            }
        }
        Collections.sort(zsList, this.new ZsDescComparator());
        return zsList;
    }
    
    /**
     * Replaces [number] with availableScore; confirming unticks the points checkbox so the next
     * order pays without points.
     */
    private void showPointsNotEnoughDialog() {
        String message = ResourceUtils.getString(R.string.points_not_enough).replace("[number]", availableScore);
        new CAlertDialog.Builder(getActivity())
        .setTitle(R.string.dialog_title_text)
        .setMessage(message)
        .setDrawableLeft(R.drawable.alert_warn)
        .setPositiveListener(new CAlertDialog.onPositiveListener() {
            
            @Override
            public void onPositive() {
                useIntegral.setChecked(false);
            }
        })
        .show();
    }
    
    /**
     * First step of the two-step load: the F_FUTURE_SCHEME_V2 response stores the list and then
     * requests details for the current stock code.
     */
    private void requestSchemes() {
        Schemes2.doRequestFuture(this, null);
        showWaitDialog(RequestInfo.F_FUTURE_SCHEME_V2.getOperationType());
    }
    
    /**
     * Shows the selected scheme's profit amount, highlighted from where the plain whole-number
     * form first appears inside the price-formatted text.
     */
    private void updateProfitText() {
        Schemes2.Scheme2Item schemeItem = findSelectedScheme();
        if (schemeItem != null) {
            String profit = ResourceUtils.formatNumber("0", Integer.valueOf(schemeItem.zy));
            String profitName = ResourceUtils.formatPrice(schemeItem.zy);
            itemViews.get(4).subtitleView.setText(ResourceUtils.highlight(profitName, profitName.indexOf(profit), ResourceUtils.getColor(R.color.profit_gain_red)));
        }
    }
    
    /**
     * Fills the service-charge and deposit texts by replacing [number] with the formatted feeshow
     * and earnest, highlighting from each amount's position to the text end; also records feeshow
     * as integralFee.
     */
    private void updateFeeTexts() {
        Schemes2.Scheme2Item schemeItem = findSelectedScheme();
        if (schemeItem != null) {
            String fee = ResourceUtils.formatPrice(Float.valueOf(schemeItem.feeshow));
            integralFee = schemeItem.feeshow;
            String text = serviceChargeText.replace("[number]", fee);
            handlingChargeView.setText(ResourceUtils.highlight(text, text.indexOf(fee), text.length() - 1, ResourceUtils.getColor(R.color.text_color_007aff)));
            
            fee = ResourceUtils.formatPrice(Float.valueOf(schemeItem.earnest));
            text = amountGuaranteedText.replace("[number]", fee);
            amountGuaranteedView.setText(ResourceUtils.highlight(text, text.indexOf(fee), text.length() - 1, ResourceUtils.getColor(R.color.text_color_007aff)));
        }
    }
    
    /**
     * Finds the scheme whose stop-loss equals the value at selectedIndex in displayZsList and
     * whose direction matches, searching details first when present. displayZsList must hold an
     * entry at selectedIndex or List.get throws.
     */
    private Schemes2.Scheme2Item findSelectedScheme() {
        Schemes2.Scheme2Item schemeItem = new Schemes2.Scheme2Item();
        int zs = displayZsList.get(selectedIndex);
        if (schemesDetail.details.size() > 0) {
            for (int i = 0; i < schemesDetail.details.size(); i++) {
                Schemes2.Scheme2Item item = schemesDetail.details.get(i).scheme;
                if (schemesDetail.details.get(i).scheme != null && item.oper_type == currentOperType() && item.zs == zs) {
                    return item;
                }
            }
        } else {
            for (int i = 0; i < schemes.schemes.size(); i++) {
                Schemes2.Scheme2Item item = schemes.schemes.get(i);
                if (item.oper_type == currentOperType() && item.zs == zs) {
                    return item;
                }
            }
        }
        return null;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * 网络请求错误消息，根据错误码与请求标识给出提示信息
     */
    @Override
    public int onRequestError(String opType, int errorCode, String errorMsg, String resData) {
        int resId = 0;
        if (errorCode == 30007 || errorCode == 30015) {
            // 重新获取方案
            requestSchemes();
        } else if (errorCode == 30014) {
            // 账户余额不足
            showInsufficientBalanceDialog();
        } else if (errorCode == 30013) {
            requestPool();
        } else if (errorCode == 30023) {
            showPointsNotEnoughDialog();
        } else {
            resId = super.onRequestError(opType, errorCode, errorMsg, resData);
        }
        return resId;
    }
    
    /**
     * Dims the host window while the stop-loss popup is shown (0.5) and restores it on dismiss
     * (1).
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // 设置弹出窗口背景变暗
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    
    // 刷新选项
    public void refreshSelection(int index) {
        displayZsList = buildZsList();
        if (displayZsList.isEmpty()) {
            selectLossIcon.setVisibility(View.GONE);
            layoutLoss.setEnabled(false);
            stopLossText.setText("");
        } else {
            if (index >= displayZsList.size()) {
                selectedIndex = 0;
            }
            stopLossText.setText(ResourceUtils.formatPrice(displayZsList.get(selectedIndex)));
            
            if (zsList.size() == 1) {
                selectLossIcon.setVisibility(View.GONE);
                layoutLoss.setEnabled(false);
            } else {
                selectLossIcon.setVisibility(View.VISIBLE);
                layoutLoss.setEnabled(true);
            }
            
            updateProfitText();
            updateFeeTexts();
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////////
    // Callbacks
    
    @Override
    public void onResponse(String opType, BaseRes baseRes, String resData) {
        if (RequestInfo.F_PER_ORDER.getOperationType().equals(opType)) {
            hideWaitDialog(opType);
            FuturePreOrder data = (FuturePreOrder) baseRes;
            // On failure the error path in onRequestError handles the code, for example 30014
            // shows the low-balance dialog.
            if (data.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                openCommitActivity(data);
            }
        } else if (RequestInfo.GET_HQ.getOperationType().equals(opType)) {
            GetHQInfo data = (GetHQInfo) baseRes;
            if (data.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                currentPrice = data.records.get(0).New;
            }
        }  else if (RequestInfo.MYACCOUNT_MOUNT_URL.getOperationType().equals(opType)) {
            // Keeps the available points text, used later in the points-not-enough message.
            AccountInfo balance = (AccountInfo) baseRes;
            AccountInfo.getamount amount = new AccountInfo.getamount();
            amount = balance.getamount;
            availableScore = amount.jf.available;
        } else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(opType)) {
            UnsignAgreement unsignAgreement = (UnsignAgreement) baseRes;
            if (unsignAgreement.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                ArrayList<UnsignAgreement.Agreement> agreementList = unsignAgreement.res_data;
                if (null != agreementList && agreementList.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("unsign_agreement", agreementList);
                    getFragmentCallback().onFragmentChange(R.id.sign_agreement_fragment, bundle);
                }
            }
        } else if (RequestInfo.CHECK_BUY_QUALIFICATION.getOperationType().equals(opType)) {
            hideWaitDialog(opType);
            CheckBuyQualification checkQualification = (CheckBuyQualification) baseRes;
            App.userPrefs.setQualificationFutures(checkQualification.result);
            App.userPrefs.commit();
            if (checkQualification.result.equals("Y")) {
                UnsignAgreement.doRequest("2", "1", this);
            } else {
                openSimulationHome();
            }
        } else if (RequestInfo.F_FUTURE_SCHEME_V2.getOperationType().equals(opType)) {
            hideWaitDialog(opType);
            Schemes2 schemes = (Schemes2) baseRes;
            if (schemes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                pendingSchemes = schemes;
                Schemes2Detail.doRequestFuture(this, poolInfo.stock_code);
                showWaitDialog(RequestInfo.F_FUTURE_SCHEME_V2_DETAIL.getOperationType());
            }
        }
    }
    
    public void openWebPage(String title, String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    
    /**
     * Parses raw JSON for these two operations; JSON errors are printed and the response is
     * dropped.
     */
    @Override
    public void onRawResponse(String opType, String baseRes, String resData) {
        if (RequestInfo.P_GET_POOL.getOperationType().equals(opType)) {
            GetPoolParse pool = new GetPoolParse();
            try {
                GetPool getPool = (GetPool) pool.parse(new JSONObject(baseRes));
                if (getPool.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    updatePoolInfo(getPool);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (RequestInfo.F_FUTURE_SCHEME_V2_DETAIL.getOperationType().equals(opType)) {
            hideWaitDialog(opType);
            Schemes2Detail.Schemes2DetailParse parse = new Schemes2Detail.Schemes2DetailParse();
            try {
                Schemes2Detail schemes = (Schemes2Detail) parse.parse(new JSONObject(baseRes));
                if (schemes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    // Applies the held list with the new details, persists the applied list, then
                    // clears the held one.
                    applySchemes(pendingSchemes, schemes);
                    saveSchemes(this.schemes);
                    pendingSchemes = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        lookBullish = getArguments().getBoolean(KEY_LOOK_BULLISH, true);
        poolInfo = (PoolInfo) getArguments().getSerializable(KEY_POOL_INFO);
        currentPrice = getArguments().getFloat(KEY_CURRENT_PRICE, 1);

        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ((SuperActivity) activity).getTitleBar().setTitle("点买选项");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.subscribe_commit:
            // A logged-out tap runs login, then account and qualification requests; the order is
            // not sent in that path, so the user taps submit again.
            if (App.isLogin()) {
                submitOrder();
            } else {
                final SuperActivity superActivity = (SuperActivity) getActivity();
                //初始化登陆逻辑
                ((SuperActivity) getActivity()).showLoginActivity(new BaseActivity.LoginCallback() {

                    @Override
                    public void onLoginSuccess() {
                        //请求账户信息
                        requestAccountInfo();

                        CheckBuyQualification.Params params = new CheckBuyQualification.Params();
                        params.p_type = "spif";
                        CheckBuyQualification.doRequest(params, FutureSubscribeFragment.this);
                        superActivity.showWaitDialog(null, RequestInfo.CHECK_BUY_QUALIFICATION.getOperationType());
                    }
                    
                    @Override
                    public void onLoginCancel() {
                       //Do nothing
                    }
                });
            }
            break;
        case R.id.layout_loss:
                // Popup type 5 lists zsList with displayZsList passed alongside, opening on the
                // position of the current value within zsList.
                popupSelect = new PopupWindowSelectView(getActivity(), this);
                popupSelect.setTitle(R.string.stop_loss);
                popupSelect.setCurrentPosition(zsList.indexOf(displayZsList.get(selectedIndex)));
                popupSelect.setContent(zsList, displayZsList, 5);
                popupSelect.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                popupSelect.setOnDismissListener(popupDismissListener);
                
                setBackgroundAlpha(0.5f);
            break;
        // Converts the chosen zsList position back to a value and looks that value up in
        // displayZsList to get the new selectedIndex.
        case R.id.commit_popup_window:
            switch (popupSelect.getCurrentType()) {
            case 5:
                int index = popupSelect.getCurrentPosition();
                selectedIndex = displayZsList.indexOf(zsList.get(index));
                refreshSelection(selectedIndex);
                popupSelect.dismiss();
                break;

            default:
                break;
            }
            break;
        case R.id.close_popup_window:
            popupSelect.dismiss();
            break;

        default:
            break;
        }
    }
    
    /**
     * Reads the session id and recharge URL prefix for the low-balance dialog; the layout is
     * inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sessionId = UserPrefs.getInstance(context).getSessionId();
        serviceBindText = ResourceUtils.getString(R.string.service_bind);

        return inflater.inflate(R.layout.fragment_future_subscribe, null);
    }
    
    /**
     * The quote timer runs only while the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setTimerRunning(!hidden);
    }
    
    /**
     * Stops quote polling while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        setTimerRunning(false);
    }
    
    /**
     * When visible, resumes polling, applies the scheme list and details passed in the arguments
     * and refreshes account points; both arguments must be non-null, as applySchemes reads their
     * lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setTimerRunning(true);
            if (!initialRequested) {
                requestSchemes();
                initialRequested = false;
            }
            applySchemes(
                    (Schemes2) getArguments().getSerializable("future_scheme"), 
                    (Schemes2Detail) getArguments().getSerializable("future_scheme_detail"));
            requestAccountInfo();
        }
    }
    
    /**
     * Views are bound here, after onAttach has read the arguments they depend on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

}
