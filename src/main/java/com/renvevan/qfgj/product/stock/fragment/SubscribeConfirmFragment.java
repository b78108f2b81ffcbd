/*
 * Lets a user pick a funding amount, a rule type and a stop-loss option for one stock, shows the
 * fees, guarantee and buyable share count that follow from that choice, and submits a pre-order.
 * Call order matters: onAttach reads the stock and starting price from the arguments,
 * onViewCreated binds the views, and onResume passes the argument schemes to applySchemes.
 * applySchemes fills the option lists and requests buyable amounts before refreshAll redraws
 * everything. Replies arrive through onResponse, onRawResponse and onRequestError, which update
 * amountMap, currentPrice or availablePoints, or reload the scheme summary and then its detail.
 * Selection popups write back fundIndex, ruleTypeIndex and zsIndex, and a successful pre-order
 * opens InstructCommitActivity.
 */
package com.renvevan.qfgj.product.stock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CCheckBox;
import com.renvevan.qfgj.customview.PopupWindowSelectView;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.stock.AmountAndRatio;
import com.renvevan.qfgj.mode.product.stock.AmountAndRatioParse;
import com.renvevan.qfgj.mode.product.stock.StockHQInfo;
import com.renvevan.qfgj.mode.product.stock.StockPreOrder;
import com.renvevan.qfgj.mode.settings.AccountInfo;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.activity.InstructCommitActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

/**
 * Selection state lives in fields, and every refresh method reads selectedFund, selectedRuleType
 * and selectedZs, so refreshAll must set these before any scheme lookup runs.
 */
public class SubscribeConfirmFragment extends FragmentBase implements View.OnClickListener {

    /**
     * The popup currently shown, or null once dismissed; the close and commit cases in onClick
     * read it, so those buttons are only expected while a popup is open.
     */
    private PopupWindowSelectView selectPopup;
    private StockInfo stockInfo;
    /**
     * Price sent with the pre-order; it starts from the curr_price argument (1.0 when absent) and
     * is replaced by quote replies.
     */
    private float currentPrice;
    private TextView stopGainView;
    private TextView stopLossView;
    private Schemes2 schemes;
    /**
     * Summary from the latest scheme reply, held until the matching detail reply arrives in
     * onRawResponse and then cleared.
     */
    private Schemes2 pendingSchemes;
    private Schemes2Detail schemeDetail;
    /**
     * Templates whose placeholder the refresh methods replace with formatted numbers.
     */
    private String stopGainTemplate;
    private String stopLossTemplate;
    private TextView handlingChargeView;
    private TextView amountGuaranteedView;
    private TextView subscribeCommitButton;
    private LayoutInflater inflater;

    private RelativeLayout fundLayout;
    private RelativeLayout typeLayout;
    private RelativeLayout lossLayout;

    private TextView buyFundView;
    private TextView buyCountView;
    private TextView positionTypeView;

    private ImageView fundArrow;
    private ImageView typeArrow;
    private ImageView lossArrow;

    private CCheckBox jfCheckBox;
    /**
     * Filled from the account reply and substituted into the points-shortage dialog.
     */
    private String availablePoints = "";

    /**
     * Display strings for every fund in the summary, in summary order; the fund popup's positions
     * index into this list.
     */
    private List<String> fundList = new ArrayList<String>();
    /**
     * Fund keys in selection order; fundIndex indexes this list, and the same strings key
     * amountMap and the amount request.
     */
    private List<String> fundKeys = new ArrayList<String>();
    /**
     * Every distinct rule type in the summary, limited to 101 and 102 and sorted ascending; the
     * type popup shows this full list.
     */
    private List<Integer> ruleTypes = new ArrayList<Integer>();
    /**
     * Rule types available for the chosen fund; ruleTypeIndex indexes this subset.
     */
    private List<Integer> ruleTypeOptions = new ArrayList<Integer>();
    /**
     * Every distinct zs value in the summary, sorted descending.
     */
    private List<Integer> zsValues = new ArrayList<Integer>();
    /**
     * zs values offered for the chosen fund and rule type, sorted descending; zsIndex indexes this
     * subset.
     */
    private List<Integer> zsOptions = new ArrayList<Integer>();

    /**
     * Derived from the indices by refreshAll; findSelectedScheme matches schemes against these
     * three values.
     */
    private float selectedFund;
    private float selectedZs;
    private int selectedRuleType;

    private String sessionId;
    private String serviceUrl;
    private String fundUseRatioText;
    /**
     * Buyable amount and percentage per fund key from the available-amount reply; null until that
     * reply succeeds.
     */
    private HashMap<String, AmountAndRatio.Info> amountMap;
    private String handlingChargeTemplate;
    private String amountGuaranteedTemplate;
    /**
     * Fee computed in refreshFeeTexts, sent as the points amount when the points box is checked.
     */
    private float integral = 0.0f;

    /**
     * fundIndex, ruleTypeIndex and zsIndex index fundKeys, ruleTypeOptions and zsOptions; they
     * survive list rebuilds and are reset to 0 only when a refresh finds them out of range.
     */
    private int fundIndex = 0;
    private int ruleTypeIndex = 0;
    private int spareIndex = 0;
    private int zsIndex = 0;
    private boolean firstResume = false;

    public SubscribeConfirmFragment() {
        firstResume = true;
    }

    public SubscribeConfirmFragment(int contentLayoutId) {
        super(contentLayoutId);
        firstResume = true;
    }

    /**
     * Linear search of the summary by scheme number, returning the first match or null;
     * applySchemes treats null as a sign that the summary is stale.
     */
    private Schemes2.Scheme2Item findScheme(Schemes2 schemes,
                                   int scheme_num) {
        for (Schemes2.Scheme2Item item : schemes.schemes) {
            if (item.scheme_num == scheme_num) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rebuilds the rule-type subset for selectedFund and sets selectedRuleType from it, so it must
     * run before refreshZsView, which filters by that type. The bound check uses defaultIdx while
     * the lookup uses the ruleTypeIndex field; refreshAll passes the field itself, so both agree
     * there. With an empty subset the row is disabled and selectedRuleType keeps its previous
     * value.
     */
    private void refreshRuleTypeView(int defaultIdx) {
        ruleTypeOptions.clear();
        ruleTypeOptions = collectRuleTypes(selectedFund);
        if (ruleTypeOptions.isEmpty()) {
            typeArrow.setVisibility(View.GONE);
            typeLayout.setEnabled(false);
            positionTypeView.setText("");
        } else {
            if (defaultIdx >= ruleTypeOptions.size()) {
                ruleTypeIndex = 0;
            }
            positionTypeView.setText(ResourceUtils.getRuleTypeName(ruleTypeOptions.get(ruleTypeIndex)));
            selectedRuleType = ruleTypeOptions.get(ruleTypeIndex);
            // When the whole summary has only one rule type there is nothing to choose, so the
            // arrow is hidden and the row ignores clicks.
            if (ruleTypes.size() == 1) {
                typeArrow.setVisibility(View.GONE);
                typeLayout.setEnabled(false);
            } else {
                typeArrow.setVisibility(View.VISIBLE);
                typeLayout.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds the zs subset for the given rule type (narrowed to selectedFund when details exist)
     * and then sets selectedZs; an empty subset blanks the row and leaves selectedZs unchanged.
     */
    private void refreshZsView(int selectedRuleType,
                               int defaultIdx) {
        zsOptions.clear();
        zsOptions = collectZsForRuleType(selectedRuleType);
        if (zsOptions.isEmpty()) {
            lossArrow.setVisibility(View.GONE);
            lossLayout.setEnabled(false);
            stopLossView.setText("");
        } else {
            if (defaultIdx >= zsOptions.size()) {
                zsIndex = 0;
            }
            String tmp = ResourceUtils.getStopLossText(zsOptions.get(zsIndex));
            // The whole stop-loss text, up to its last character, is highlighted in the loss
            // colour.
            stopLossView.setText(ResourceUtils.highlight(tmp, 0, tmp.length() - 1, ResourceUtils.getColor(R.color.profit_loss_green)));
            if (zsValues.size() == 1) {
                lossArrow.setVisibility(View.GONE);
                lossLayout.setEnabled(false);
            } else {
                lossArrow.setVisibility(View.VISIBLE);
                lossLayout.setEnabled(true);
            }
            selectedZs = zsOptions.get(zsIndex);
        }
    }

    /**
     * Recomputes every displayed value in dependency order: fund first, then rule type, then zs,
     * then the amount, gain and fee rows, which all look up the scheme chosen by those three.
     * fundIndex must be valid for fundKeys, or get throws.
     */
    private void refreshAll(int fundIndex, int ruleTypeIndex, int zsIndex) {
        // Fund key strings are parsed back to float; for example, key "10000" gives 10000.0, which
        // is then compared with detail funds by exact equality.
        selectedFund = Float.valueOf(fundKeys.get(fundIndex));
        refreshRuleTypeView(ruleTypeIndex);
        refreshZsView(selectedRuleType, zsIndex);
        refreshAmountView();
        refreshProfitText();
        refreshFeeTexts();
    }

    /**
     * Must run before any refresh, because every refresh writes into these views; onViewCreated
     * calls it ahead of onResume.
     */
    private void initViews(View contentView) {
        stopGainTemplate = ResourceUtils.getString(R.string.trigger_stop_gain);
        stopLossTemplate = ResourceUtils.getString(R.string.trigger_stop_loss);
        stopGainView = (TextView)contentView.findViewById(R.id.stop_gain);
        stopLossView = (TextView)contentView.findViewById(R.id.stop_loss);
        fundUseRatioText = ResourceUtils.getString(R.string.fund_use_ratio_text);
        handlingChargeTemplate = ResourceUtils.getString(R.string.handling_charge_text);
        amountGuaranteedTemplate = ResourceUtils.getString(R.string.amount_guaranteed_text);

        ((TextView)contentView.findViewById(R.id.buy_variety_name)).setText(stockInfo.stock_name);
        ((TextView)contentView.findViewById(R.id.buy_variety_code)).setText(
                ResourceUtils.isEmpty(stockInfo.stock_code_shsz) ? lookupStockCodeShsz(stockInfo.stock_code) : stockInfo.stock_code_shsz
        );

        subscribeCommitButton = (TextView) contentView.findViewById(R.id.subscribe_commit);
        subscribeCommitButton.setOnClickListener(this);
        // Stays disabled until refreshAmountView sees a buyable amount other than 0.
        subscribeCommitButton.setEnabled(false);

        handlingChargeView = (TextView) contentView.findViewById(R.id.handling_charge);
        amountGuaranteedView = (TextView) contentView.findViewById(R.id.amount_guaranteed);
        buyFundView = (TextView) contentView.findViewById(R.id.buy_fund);
        buyCountView = (TextView) contentView.findViewById(R.id.buy_count);
        positionTypeView = (TextView) contentView.findViewById(R.id.position_type);

        fundArrow = (ImageView) contentView.findViewById(R.id.select_fund);
        typeArrow = (ImageView) contentView.findViewById(R.id.select_position);
        lossArrow = (ImageView) contentView.findViewById(R.id.select_loss);

        jfCheckBox = (CCheckBox) contentView.findViewById(R.id.check_jf);
        // Sets the unchecked and checked drawables for the points box.
        jfCheckBox.setCheck_box(R.drawable.select_n);
        jfCheckBox.setCheck_box_checked(R.drawable.select_p);

        fundLayout = (RelativeLayout) contentView.findViewById(R.id.layout_fund);
        typeLayout = (RelativeLayout) contentView.findViewById(R.id.layout_type);
        lossLayout = (RelativeLayout) contentView.findViewById(R.id.layout_loss);
        fundLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        lossLayout.setOnClickListener(this);
    }

    /**
     * Stores the summary as Base64 text of its Java serialization under stock_scheme_v2, and null
     * clears the entry. If serialization throws, setPref is skipped but commit still runs.
     */
    private void saveSchemes(Schemes2 schemes) {
        UserPrefs pref = UserPrefs.getInstance(getActivity());
        if (schemes != null) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream oo = new ObjectOutputStream(bo);
                oo.writeObject(schemes);
                pref.setPref("stock_scheme_v2", new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            pref.setPref("stock_scheme_v2", "");
        }
        pref.commit();
    }

    /**
     * Resets all option lists from a summary and its detail, then requests buyable amounts and
     * redraws; neither argument is checked for null. A non-empty detail decides the fund keys and
     * gives each detail item a merged scheme, otherwise the summary alone drives the fund keys. If
     * any detail names a scheme_num missing from the summary, the summary is re-requested and the
     * method returns before the amount request and refresh, leaving the lists partly filled.
     */
    private void applySchemes(Schemes2 schemes,
                              Schemes2Detail details) {
        this.schemes = schemes;
        this.schemeDetail = details;
        fundKeys.clear();
        fundList.clear();
        ruleTypes.clear();
        zsValues.clear();

        // 设置资金选择
        for (int i = 0; i < this.schemes.fund.size(); i++) {
            String fundStr = ResourceUtils.formatNumber("0", this.schemes.fund.get(i));
            fundList.add(fundStr);
        }

        // 设置策略选择
        for (int i = 0; i < this.schemes.schemes.size(); i++) {
            Schemes2.Scheme2Item item = this.schemes.schemes.get(i);
            // Only codes 101 and 102 enter the type list, but the zs of an item with any other
            // rule_type still enters zsValues.
            if (item.rule_type == 101 && !ruleTypes.contains(item.rule_type)) {
                ruleTypes.add(item.rule_type);
            } else if (item.rule_type == 102 && !ruleTypes.contains(item.rule_type)) {
                ruleTypes.add(item.rule_type);
            }

            int zs = item.zs;
            if (!zsValues.contains(zs)) {
                zsValues.add(zs);
            }
        }
        Collections.sort(ruleTypes);  // 策略排序
        // Descending order; for example, zs values -500, -1000 and 0 end up as 0, -500, -1000.
        Collections.sort(zsValues, new DescendingIntComparator());  // 止损排序

        if (schemeDetail.details.size() > 0) {
            // 按照索引排序
            Collections.sort(this.schemeDetail.details, new Comparator<Schemes2Detail.Schemes2DetailItem>() {
                @Override
                public int compare(Schemes2Detail.Schemes2DetailItem lhs, Schemes2Detail.Schemes2DetailItem rhs) {
                    if((lhs.index - rhs.index) != 0) {
                        return lhs.index - rhs.index;
                    }
                    return 0;
                }
            });
            // 设置流动资金选择
            for (int i = 0; i < this.schemeDetail.details.size(); i++) {
                String fundStr = ResourceUtils.formatNumber("0", this.schemeDetail.details.get(i).fund);
                // Several details can share a fund, so each fund key is added once, at its first
                // appearance.
                if (!fundKeys.contains(fundStr)) {
                    fundKeys.add(fundStr);
                }

                Schemes2.Scheme2Item scheme = findScheme(this.schemes, this.schemeDetail.details.get(i).scheme_num);
                if (scheme == null) {
                    // 重新请求策略摘要
                    requestSchemes();
                    return;
                }
                // A fresh item combines the summary's rule fields with this detail's fee fields,
                // so the same scheme number can carry different fees per fund while the summary
                // item stays untouched.
                Schemes2.Scheme2Item scheme2Item = new Schemes2.Scheme2Item();
                scheme2Item.zs = scheme.zs;
                scheme2Item.zy = scheme.zy;
                scheme2Item.earnest = scheme.earnest;
                scheme2Item.rule_type = scheme.rule_type;
                scheme2Item.sub_type = scheme.sub_type;
                scheme2Item.oper_type = scheme.oper_type;
                scheme2Item.scheme_num = scheme.scheme_num;
                scheme2Item.fee = this.schemeDetail.details.get(i).fee;
                scheme2Item.trade_fee = this.schemeDetail.details.get(i).trade_fee;
                scheme2Item.feeshow = this.schemeDetail.details.get(i).feeshow;
                scheme2Item.invert_fee = this.schemeDetail.details.get(i).invert_fee;
                this.schemeDetail.details.get(i).scheme = scheme2Item;
            }
        } else {
            // Without details, schemes are ordered by scheme_num and then rule_type, which decides
            // which item findSelectedScheme meets first.
            Collections.sort(this.schemes.schemes, new SchemeItemComparator());  // 策略排序
            // Here the fund keys mirror fundList one to one.
            for (int i = 0; i < this.schemes.fund.size(); i++) {
                String fundStr = ResourceUtils.formatNumber("0", this.schemes.fund.get(i));
                fundKeys.add(fundStr);
            }
        }

        // The amount request goes out before the redraw, so the first refresh shows placeholders
        // until its reply arrives.
        requestAvailableAmount(stockInfo.stock_code, fundKeys);  // 查询可买数量和占比
        refreshAll(fundIndex, ruleTypeIndex, zsIndex);
    }

    /**
     * Passes the confirmed choice to the next screen. buy_amount reads amountMap for the chosen
     * fund key, so amountMap must hold that key; buy_fund parses the key with Integer.valueOf,
     * which throws on a non-integer string. Nothing starts when the selection matches no scheme.
     */
    private void openInstructCommit(StockPreOrder preOrderResult) {
        Intent intent = new Intent(getActivity(), InstructCommitActivity.class);
        intent.putExtra("pre_order", preOrderResult); // 创单结果
        intent.putExtra("stock_info", stockInfo);
        intent.putExtra("position_type", ResourceUtils.getRuleTypeName(ruleTypeOptions.get(ruleTypeIndex)));
        intent.putExtra("buy_fund", ResourceUtils.formatMoney(Integer.valueOf(fundKeys.get(fundIndex))));
        intent.putExtra("buy_amount", amountMap.get(fundKeys.get(fundIndex)).amount);
        Schemes2.Scheme2Item scheme = findSelectedScheme();
        if (scheme != null) {
            // zy and zs are divided by 10000 and multiplied by 100; for example, zy 1500 gives 15,
            // shown as 15%, and zs -800 gives 8% after Math.abs.
            intent.putExtra("zy", ResourceUtils.formatNumber("0", scheme.zy / 10000.0 * 100) + "%");
            intent.putExtra("zs", ResourceUtils.formatNumber("0", Math.abs(scheme.zs / 10000.0 * 100)) + "%");

            // 步骤3 委托确认
            startActivity(intent);
        }
    }

    /**
     * Sends the stock code and all fund keys, joined by commas, in one request; onRawResponse
     * handles the reply under S_AVAIL_STOCK.
     */
    private void requestAvailableAmount(String stock_code,
                                        List<String> fundKeys) {
        AmountAndRatio.Params params = new AmountAndRatio.Params();
        params.stock_code = stock_code;
        params.funds = ResourceUtils.join(",", fundKeys);
        AmountAndRatio.doRequest(params, this);
    }

    /**
     * Orders integers from largest to smallest by negating the difference; for example, compare(3,
     * 7) returns 4, so 7 sorts first.
     */
    class DescendingIntComparator implements Comparator<Integer> {
        public int compareDescending(Integer huey, Integer dewey) {
            // flip comparison direction
            return (huey - dewey) * -1;
        }

        public int compare(Integer huey, Integer dewey) {
            return compareDescending(huey, dewey);
        }
    }

    /**
     * Orders by scheme_num and breaks ties by rule_type, both ascending; for example, (5, 102)
     * comes after (5, 101) and before (6, 101).
     */
    class SchemeItemComparator implements Comparator<Schemes2.Scheme2Item> {
        public int compareSchemeItems(Schemes2.Scheme2Item huey, Schemes2.Scheme2Item dewey) {
            int scheme_nums = huey.scheme_num - dewey.scheme_num;
            int rule_types = huey.rule_type - dewey.rule_type;
            return (scheme_nums == 0 ? rule_types : scheme_nums);
        }

        public int compare(Schemes2.Scheme2Item huey, Schemes2.Scheme2Item dewey) {
            return compareSchemeItems(huey, dewey);
        }
    }

    /**
     * 可选择的策略类型
     */
    private ArrayList<Integer> collectRuleTypes(float fundPick) {
        // Returns the distinct rule types among 101 and 102 for fundPick, sorted ascending. With
        // details, only items that have a merged scheme and whose fund equals fundPick count;
        // without details the fund is ignored and the whole summary is used.
        ArrayList<Integer> ruleTypes = new ArrayList<Integer>();
        if (schemeDetail.details.size() > 0) {
            for (int i = 0; i < schemeDetail.details.size(); i++) {
                Schemes2Detail.Schemes2DetailItem di = schemeDetail.details.get(i);
                if (di.scheme == null) {
                    continue;
                }
                if (di.fund == fundPick && di.scheme.rule_type == 101
                        && !ruleTypes.contains(101)) {
                    ruleTypes.add(101);
                } else if (di.fund == fundPick && di.scheme.rule_type == 102
                        && !ruleTypes.contains(102)) {
                    ruleTypes.add(102);
                }
            }
        } else {
            for (int i = 0; i < schemes.schemes.size(); i++) {
                Schemes2.Scheme2Item item = schemes.schemes.get(i);
                if (item.rule_type == 101 && !ruleTypes.contains(item.rule_type)) {
                    ruleTypes.add(item.rule_type);
                } else if (item.rule_type == 102 && !ruleTypes.contains(item.rule_type)) {
                    ruleTypes.add(item.rule_type);
                }
            }
        }
        Collections.sort(ruleTypes);  // 策略排序
        return ruleTypes;
    }

    /**
     * 返回指定策略的如何止损选项
     */
    private ArrayList<Integer> collectZsForRuleType(int rule_type) {
        // Collects the zs of schemes with this rule type, narrowed to selectedFund when details
        // exist, and sorts them descending. Unlike collectRuleTypes it keeps duplicates, so two
        // matching schemes with the same zs both appear.
        ArrayList<Integer> ruleTypes = new ArrayList<Integer>();
        if (schemeDetail.details.size() > 0) {  // 根据流动资金筛选匹配的方案
            for (int i = 0; i < schemeDetail.details.size(); i++) {
                Schemes2Detail.Schemes2DetailItem di = schemeDetail.details.get(i);
                if (di.scheme == null) {
                    continue;
                }
                if (di.fund == selectedFund && di.scheme.rule_type == rule_type) {
                    ruleTypes.add(di.scheme.zs);
                }
            }
        } else {  // 根据策略匹配的方案
            for (int i = 0; i < schemes.schemes.size(); i++) {
                Schemes2.Scheme2Item item = schemes.schemes.get(i);
                if (item.rule_type == rule_type) {
                    ruleTypes.add(item.zs);
                }
            }
        }
        Collections.sort(ruleTypes, new DescendingIntComparator());  // 止损排序
        return ruleTypes;
    }

    /**
     * Used when stock_code_shsz is empty; the displayed code then comes from the local stock
     * database, keyed by stock_code.
     */
    private String lookupStockCodeShsz(String stock_code) {
        return DBManager.getInstance().getDBHelperStock().getStockCodeShsz(stock_code);
    }

    /**
     * onResponse handles the reply under MYACCOUNT_MOUNT_URL, where it sets availablePoints.
     */
    private void requestAccountInfo() {
        AccountInfo.Params params = new AccountInfo.Params();
        params.uid = App.userPrefs.getUid();
        com.renvevan.qfgj.mode.settings.AccountInfo.doRequest(params, this);
    }

    /**
     * Shown for result code 30014. The positive button opens a web page built from serviceUrl, the
     * PROD_URL operation type and sessionId; onResume sets serviceUrl and sessionId.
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
                        openWebPage("充值", serviceUrl + RequestInfo.PROD_URL.getOperationType() + "?type=1&session_id=" + sessionId);
                    }
                })
                .show();
    }

    /**
     * Starts the two-step reload: the summary reply in onResponse triggers the detail request, and
     * the detail reply in onRawResponse applies both. Each step shows a wait dialog that its reply
     * hides.
     */
    private void requestSchemes() {
        Schemes2.doRequestStock(this, null);
        showWaitDialog(RequestInfo.S_STOCK_SCHEME_V2.getOperationType());
    }

    /**
     * Fee and guarantee scale with the selected fund; for example, feeshow 20 and fund 10000 give
     * 20 * 10000 / 10000 = 20, and earnest 1500 gives 1500. The fee is also kept in integral for
     * payment by points, and nothing changes when no scheme matches.
     */
    private void refreshFeeTexts() {
        Schemes2.Scheme2Item dItem = findSelectedScheme();
        if (dItem != null) {
            String fee = ResourceUtils.formatMoney(dItem.feeshow * selectedFund / 10000.0f);
            integral = (dItem.feeshow * selectedFund) / 10000.0f;
            String tmp = handlingChargeTemplate.replace("[number]", fee);
            // The highlight runs from the first occurrence of the number to the end of the text.
            handlingChargeView.setText(ResourceUtils.highlight(tmp, tmp.indexOf(fee), tmp.length() - 1, ResourceUtils.getColor(R.color.text_color_007aff)));
            String guarantee = ResourceUtils.formatMoney(dItem.earnest * selectedFund / 10000.0f);
            String tmp2 = amountGuaranteedTemplate.replace("[number]", guarantee);
            amountGuaranteedView.setText(ResourceUtils.highlight(tmp2, tmp2.indexOf(guarantee), tmp2.length() - 1, ResourceUtils.getColor(R.color.text_color_007aff)));
        }
    }

    /**
     * Returns the scheme matching the current fund, rule type and zs, or null. With details, items
     * without a merged scheme are skipped and the fund must match exactly; without details the
     * fund plays no part, and the first summary item with the same zs and rule type wins, so
     * summary order matters.
     */
    private Schemes2.Scheme2Item findSelectedScheme() {
        Schemes2.Scheme2Item dItem = new Schemes2.Scheme2Item();
        if (schemeDetail.details.size() > 0) {
            for (int i = 0; i < schemeDetail.details.size(); i++) {
                Schemes2Detail.Schemes2DetailItem di = schemeDetail.details.get(i);
                dItem = di.scheme;
                if (di.scheme == null) {
                    continue;
                }
                if (di.fund == selectedFund
                        && dItem.zs == selectedZs && dItem.rule_type == selectedRuleType) {
                    return dItem;
                }
            }
        } else {
            for (int i = 0; i < schemes.schemes.size(); i++) {
                dItem = schemes.schemes.get(i);
                if (dItem.zs == selectedZs && dItem.rule_type == selectedRuleType) {
                    return dItem;
                }
            }
        }
        return null;
    }

    /**
     * Gain percentage from zy; for example, zy 2000 gives 2000 / 10000 * 100 = 20. The text is
     * left as it was when no scheme matches.
     */
    private void refreshProfitText() {
        Schemes2.Scheme2Item dItem = findSelectedScheme();
        if (dItem != null) {
            String guarantee = ResourceUtils.formatNumber("0", dItem.zy / 10000.0 * 100);
            String tmp = stopGainTemplate.replace("[amount]", guarantee);
            stopGainView.setText(ResourceUtils.highlight(tmp, tmp.indexOf(guarantee), tmp.length() - 1, ResourceUtils.getColor(R.color.profit_gain_red)));
        }
    }

    /**
     * Shows the fund and, once amountMap exists, its buyable amount and percent; otherwise both
     * stay "--". The commit button is enabled only for an amount other than "0" or "--", which
     * ties submission to a successful amount reply; amountMap must then contain the current fund
     * key.
     */
    private void refreshAmountView() {
        buyFundView.setText(ResourceUtils.formatMoney(Integer.valueOf(fundKeys.get(fundIndex))));

        String amount = "--";
        String percent = "--";
        if (amountMap != null) {
            AmountAndRatio.Info ai = amountMap.get(fundKeys.get(fundIndex));
            amount = String.valueOf(ai.amount);
            percent = ai.percent;
            AppLog.debug("ccc", "ccc amount = " + amount);
        }

        // For example, amount 200 with percent "35" gives "200股(35%)".
        String tmp = amount + "股(" + percent + "%)";
        buyCountView.setText(tmp);
        subscribeCommitButton.setEnabled(!(amount.equals("0") || amount.equals("--")));
    }

    /**
     * Shown for result code 30023; confirming unticks the points box, so the next submit sends no
     * points.
     */
    private void showPointsNotEnough() {
        String tmp = ResourceUtils.getString(R.string.points_not_enough);
        tmp = tmp.replace("[number]", availablePoints);
        new CAlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_text)
                .setMessage(tmp)
                .setDrawableLeft(R.drawable.alert_warn)
                .setPositiveListener(new CAlertDialog.onPositiveListener() {
                    @Override
                    public void onPositive() {
                        jfCheckBox.setChecked(false);
                    }
                })
                .show();
    }

    /**
     * Builds the pre-order from the matched scheme and the current selections, and sends nothing
     * when there is no match. The points box switches the fee account type between 6 and 4 and
     * decides whether integral is sent; onResponse handles the reply under S_PER_ORDER.
     */
    private void commitPreOrder() {
        Schemes2.Scheme2Item dItem = findSelectedScheme();
        // 资金分配比例， 盈亏比， 止盈止损， 资金， 费用， 保证金， 单股价格
        if (dItem != null) {
            StockPreOrder.Params params = new StockPreOrder.Params();
            params.token = "1";
            params.uid = UserPrefs.getInstance(getActivity()).getUid();
            params.stock_name = stockInfo.stock_name;
            params.stock_code = stockInfo.stock_code;
            params.scheme_num = dItem.scheme_num;
            params.stock_fund = selectedFund;
            params.fee_account_type = jfCheckBox.isChecked() ? 6 : 4;
            params.earnest_account_type = 4.0f;
            params.integral = jfCheckBox.isChecked() ? integral : 0.0f;
            // The share count is taken from amountMap for the chosen fund, the same value the
            // amount row shows.
            params.stock_amount = amountMap.get(fundKeys.get(fundIndex)).amount;
            params.price = currentPrice;
            params.fee = dItem.feeshow;

            StockPreOrder.doRequest(params, this);
            showWaitDialog(RequestInfo.S_PER_ORDER.getOperationType());
        }

    }

    /**
     * Handles some result codes here and returns 0, passing all others to the base class. 30007
     * and 30015 reload the schemes, and 31212 re-queries buyable amounts with the current fund
     * keys.
     */
    @Override
    public int onRequestError(String operationType, int resultCode, String responseBody, String url) {
        if (resultCode == 30014) {
            showInsufficientBalanceDialog();
        } else if (resultCode == 30007 || resultCode == 30015) {
            requestSchemes();
        } else if (resultCode == 30023) { // 积分不足
            showPointsNotEnough();
        } else if (resultCode == 31212) {
            // 重新刷下可买持仓
            requestAvailableAmount(stockInfo.stock_code, fundKeys);
        } else {
            return super.onRequestError(operationType, resultCode, responseBody, url);
        }
        return 0;
    }

    /**
     * Restores full window opacity after any selection popup closes, then drops the popup
     * reference.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
            if (selectPopup != null) {
                selectPopup = null;
            }
        }
    };

    /**
     * Sets the host window's alpha, which the popups set to 0.5 to dim the screen while open; it
     * needs an attached activity.
     */
    public void setWindowAlpha(float alpha){
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Dispatches typed replies by operation type. Only the pre-order and scheme replies hide a
     * wait dialog, matching the requests that showed one.
     */
    @Override
    public void onResponse(String operationType, BaseRes operationResult, String responseUrl) {
        if (RequestInfo.S_PER_ORDER.getOperationType().equals(operationType)) {
            hideWaitDialog(operationType);
            StockPreOrder preOrderResult = (StockPreOrder) operationResult;
            if (preOrderResult.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                // Only a pre-order whose error_code equals the success value moves on to the
                // confirmation screen.
                openInstructCommit(preOrderResult);
            }
        } else if (RequestInfo.S_HQ.getOperationType().equals(operationType)) {
            StockHQInfo di = (StockHQInfo) operationResult;
            if (di.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                currentPrice = di.New;
            }
        }else if (RequestInfo.GET_HQ.getOperationType().equals(operationType)) {
            GetHQInfo di = (GetHQInfo) operationResult;
            if (di.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                // The first record's New price becomes currentPrice, so a successful reply must
                // hold at least one record.
                currentPrice = di.records.get(0).New;
            }
        }else if (RequestInfo.MYACCOUNT_MOUNT_URL.getOperationType().equals(operationType)) {
            AccountInfo ai = (AccountInfo) operationResult;
            AccountInfo.getamount accountInfo = new AccountInfo.getamount();
            availablePoints = ai.getamount.jf.available;
        } else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(operationType)){
            UnsignAgreement res = (UnsignAgreement)operationResult;
            if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                ArrayList<UnsignAgreement.Agreement> records = res.res_data;

                // With no unsigned agreements the user stays here; otherwise the host switches to
                // the agreement fragment and passes it the list.
                if (records == null || records.size() == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("unsign_agreement",records);
                getFragmentCallback().onFragmentChange(R.id.sign_agreement_fragment,bundle);
            }
        }else if (RequestInfo.S_STOCK_SCHEME_V2.getOperationType().equals(operationType)) {
            hideWaitDialog(operationType);
            Schemes2 schemes = (Schemes2) operationResult;
            if (schemes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                // The summary is held until its detail response arrives, so both are applied
                // together in onRawResponse.
                pendingSchemes = schemes;
                Schemes2Detail.doRequestStock(this, stockInfo.stock_code);
                showWaitDialog(RequestInfo.S_STOCK_SCHEME_V2_DETAIL.getOperationType());
            }
        }
    }

    /**
     * Opens WebActivity with the given title and URL as extras.
     */
    public void openWebPage(String title, String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Handles replies that are parsed here from raw JSON; on a JSONException the trace is printed
     * and the reply is ignored.
     */
    @Override
    public void onRawResponse(String operationType, String operationResult, String responseUrl) {
        if (RequestInfo.S_AVAIL_STOCK.getOperationType().equals(operationType)) {
            AmountAndRatioParse parser = new AmountAndRatioParse();
            try {
                AmountAndRatio dResult = (AmountAndRatio) parser.parse(new JSONObject(operationResult));
                if (dResult.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    amountMap = dResult.mRecords;
                    // Redrawing the amount row is what enables the commit button once a buyable
                    // amount is known.
                    refreshAmountView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (RequestInfo.S_STOCK_SCHEME_V2_DETAIL.getOperationType().equals(operationType)) {
            hideWaitDialog(operationType);
            Schemes2Detail.Schemes2DetailParse parser = new Schemes2Detail.Schemes2DetailParse();
            try {
                Schemes2Detail sdd = (Schemes2Detail) parser.parse(new JSONObject(operationResult));
                if (sdd.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    // Applies the held summary together with this detail, then persists the
                    // summary that applySchemes stored in the schemes field.
                    applySchemes(this.pendingSchemes, sdd);
                    saveSchemes(schemes);
                    pendingSchemes = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stock info and starting price from the arguments, so arguments must be set before
     * attach, and the host must be a SuperActivity for the title call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        stockInfo = (StockInfo) getArguments().getSerializable("stock_info");
        currentPrice = getArguments().getFloat("curr_price", 1.0f);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((SuperActivity) activity).getTitleBar().setTitle("点买选项");
    }

    /**
     * Handles both the popup buttons and the form rows. A row click builds a popup with the full
     * option list and the current subset, preselects the current choice and dims the window.
     * Commit maps the popup position in the full list back to an index in the subset by value,
     * then refreshes everything.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_popup_window:
                selectPopup.dismiss();
                break;
            case R.id.commit_popup_window:
                // Type codes 0, 1 and 2 match those passed to setContent for fund, rule type and
                // stop loss.
                switch (selectPopup.getCurrentType()){
                    case 0:
                        int currentPositionFund = selectPopup.getCurrentPosition();
                        // Positions index fundList, and the chosen string is then found in
                        // fundKeys; for example, position 2 in ["5000", "10000", "20000"] picks
                        // "20000" and stores its index in fundKeys.
                        fundIndex = fundKeys.indexOf(fundList.get(currentPositionFund));
                        break;
                    case 1:
                        int currentPositionType = selectPopup.getCurrentPosition();
                        ruleTypeIndex = ruleTypeOptions.indexOf(ruleTypes.get(currentPositionType));
                        break;
                    case 2:
                        int currentPositionZs = selectPopup.getCurrentPosition();
                        zsIndex = zsOptions.indexOf(zsValues.get(currentPositionZs));
                        break;
                    default:
                        break;
                }
                refreshAll(fundIndex, ruleTypeIndex, zsIndex);
                selectPopup.dismiss();
                break;
            case R.id.layout_loss:
                selectPopup = new PopupWindowSelectView(getActivity(), this);
                selectPopup.setTitle(R.string.stop_loss);
                selectPopup.setCurrentPosition(zsValues.indexOf(zsOptions.get(zsIndex)));
                selectPopup.setContent(zsValues, zsOptions, 2);
                selectPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                selectPopup.setOnDismissListener(dismissListener);
                setWindowAlpha(0.5f);
                break;
            case R.id.layout_fund:
                selectPopup = new PopupWindowSelectView(getActivity(), this);
                selectPopup.setTitle(R.string.buy_fund_text);
                selectPopup.setCurrentPosition(fundList.indexOf(fundKeys.get(fundIndex)));
                selectPopup.setContent(fundList, fundKeys, amountMap, 0);
                selectPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                selectPopup.setOnDismissListener(dismissListener);
                setWindowAlpha(0.5f);
                break;
            case R.id.layout_type:
                selectPopup = new PopupWindowSelectView(getActivity(), this);
                selectPopup.setTitle(R.string.position_type_text);
                selectPopup.setCurrentPosition(ruleTypes.indexOf(ruleTypeOptions.get(ruleTypeIndex)));
                selectPopup.setContent(ruleTypes, ruleTypeOptions, 1);
                selectPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                selectPopup.setOnDismissListener(dismissListener);
                setWindowAlpha(0.5f);
                break;
            case R.id.subscribe_commit:
                // A logged-out user is sent to login first; success loads account info and
                // unsigned agreements but does not submit, so the user must tap again.
                if(!App.isLogin()) {
                    ((SuperActivity)getActivity()).showLoginActivity(new BaseActivity.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            requestAccountInfo();
                            UnsignAgreement.doRequest("1","1",SubscribeConfirmFragment.this);
                        }

                        @Override
                        public void onLoginCancel() {

                        }
                    });
                } else {
                    commitPreOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the form layout without attaching it to a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_subscribe_new, null);
    }

    @Override
    public void onResume() {
        // On every resume, sessionId and serviceUrl are reloaded for the recharge dialog, and the
        // argument schemes are reapplied, which rebuilds the lists and re-requests amounts.
        super.onResume();
        if (!firstResume) {
            requestSchemes();
            firstResume = false;
        }
        this.sessionId = UserPrefs.getInstance(context).getSessionId();
        this.serviceUrl = ResourceUtils.getString(R.string.service_bind);
        applySchemes(
                (Schemes2) getArguments().getSerializable("stock_scheme"),
                (Schemes2Detail) getArguments().getSerializable("stock_scheme_detail")
        );
        requestAccountInfo();  // 查询可用余额
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
