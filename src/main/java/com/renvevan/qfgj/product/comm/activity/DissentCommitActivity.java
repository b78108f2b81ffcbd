/*
 * Lets the user file an objection against a trade's price or profit figure, using the trade detail
 * passed in the intent. In onResume it asks the server for the sell time, picking the request by
 * product type; the string netFinishOk stores the result in sellTime for use in the note. Choosing
 * a radio option sets point and shows the current value. The title bar's right button checks the
 * new value and the note, then sends a DissentCreate request. Its reply reaches the BaseRes
 * netFinishOk, which confirms and closes or shows the server's error; netErr handles failed
 * requests.
 */
package com.renvevan.qfgj.product.comm.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CRadioGroup;
import com.renvevan.qfgj.mode.product.comm.DissentCreate;
import com.renvevan.qfgj.mode.product.comm.TradeDetailBase;
import com.renvevan.qfgj.mode.product.stock.DissentCommitTime;
import com.renvevan.qfgj.mode.product.stock.DissentCommitTimeParse;
import com.renvevan.qfgj.product.SuperActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class DissentCommitActivity extends SuperActivity {

    private CAlertDialog alertDialog;
    private CRadioGroup radioGroup;
    private TextView curValue;
    private EditText newValue;
    private EditText inputNote;
    private TextView contentLimit;
    private CRadioGroup.OnCheckedChangeListener checkListener;
    /**
     * Objection point sent with the request: 1 for buy average, 2 for sell average, 3 for profit
     * and 7 for other. It starts at 1, the buy-average code.
     */
    private int point = 1;
    private TradeDetailBase tradeDetail;
    /**
     * Character budget shown to the user; only the remaining-count label uses it.
     */
    private int maxLength = 150;
    /**
     * 卖出时间
     */
    private String sellTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dissent_commit);
        tradeDetail = (TradeDetailBase) getIntent().getSerializableExtra("TradeDetail");

        bindViews();
        //设置监听器
        setupListeners();
        //显示数据
        showPrice(tradeDetail);
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("异议申报");
        getTitleBar().setLeftImage(R.drawable.btn_back);
        getTitleBar().setRightVisibility(View.VISIBLE);
        TextView rightText = getTitleBar().getRightText();
        rightText.setBackgroundResource(R.drawable.dissent_setting_commit);
        rightText.setTextAppearance(this, R.style.font_007aff_15);
        rightText.setText("提交");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取具体卖出时间
        DissentCommitTime.Params params = new DissentCommitTime.Params();
        // Cast to int for this request, while the commit request passes tradeDetail.p_id without a
        // cast.
        params.p_id = (int) tradeDetail.p_id;
        // No request is sent for a product type other than stock, au or ag, so sellTime stays
        // empty for those.
        if (App.userPrefs.getProductType().equals("stock")) {
            DissentCommitTime.doRequest(params, RequestInfo.S_GET_SELL_INFO.getOperationType(), this);
        } else if (App.userPrefs.getProductType().equals("au")) {
            DissentCommitTime.doRequest(params, RequestInfo.AU_GET_SELL_INFO.getOperationType(), this);
        } else if (App.userPrefs.getProductType().equals("ag")) {
            DissentCommitTime.doRequest(params, RequestInfo.AG_GET_SELL_INFO.getOperationType(), this);
        }
    }

    //绑定界面上的所有控件
    private void bindViews() {
        radioGroup = (CRadioGroup) findViewById(R.id.dissent_radio_group);
        curValue = (TextView) findViewById(R.id.dissent_cur_value);
        newValue = (EditText) findViewById(R.id.dissent_new_value);
        inputNote = (EditText) findViewById(R.id.dissent_input);
        contentLimit = (TextView) findViewById(R.id.dissent_content_limit);
    }

    //展示买入均价和剩余字数
    private void showPrice(TradeDetailBase detail) {
        // Reads the field tradeDetail, not the detail argument; onCreate passes that same object
        // in.
        curValue.setText(ResourceUtils.getString(R.string.dissent_cur_value) + tradeDetail.buy_deal_price_avg);
        contentLimit.setText(ResourceUtils.getString(R.string.dissent_content_limit).replace("【】", maxLength + ""));
    }

    /**
     * 提示弹框
     *
     * @param message 需要提示的信息
     */
    private void showAlert(String message) {
        // Each call builds a new dialog and stores it in alertDialog, which the positive button
        // then dismisses.
        alertDialog = new CAlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_text)
                .setMessage(message)
                .setDrawableLeft(R.drawable.alert_fail)
                .setButtonPositiveText("确 定")
                .create();
        alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {

            @Override
            public void onPositive() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    //设置监听器
    private void setupListeners() {
        checkListener = new CRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.dissent_buy_avg://买入均价
                        point = 1;
                        curValue.setText(ResourceUtils.getString(R.string.dissent_cur_value) + tradeDetail.buy_deal_price_avg);
                        // Switching options clears the note so text written for another point is
                        // not carried over.
                        inputNote.setText("");

                        break;
                    case R.id.dissent_sell_avg://卖出均价
                        point = 2;
                        curValue.setText(ResourceUtils.getString(R.string.dissent_cur_value) + tradeDetail.sell_deal_price_avg);

                        // Prefills blank lines, then a separator and the formatted sell time,
                        // leaving room at the top for the user's own text.
                        if (!sellTime.equals("")) {
                            inputNote.setText("\n\n" + "\n" + "--------------" + "\n"
                                    + ResourceUtils.getString(R.string.dissent_Time_value).replace("[sellTime]", sellTime));
                        }
                        break;
                    case R.id.dissent_gain://回款收益金额
                        // Profit is formatted with grouping and two decimals, so 12345.6 shows as
                        // 12,345.60.
                        curValue.setText(ResourceUtils.getString(R.string.dissent_cur_value) + ResourceUtils.formatNumber("###,##0.00", tradeDetail.user_profit));
                        point = 3;
                        inputNote.setText("");
                        break;
                    case R.id.dissent_other://其他
                        point = 7;
                        curValue.setText("");
                        inputNote.setText("");
                        break;
                    default:
                        break;
                }
                // Option 7 has no figure to correct, so the new-value box is hidden but still
                // takes up its space.
                newValue.setVisibility(point == 7 ? View.INVISIBLE : View.VISIBLE);
            }
        };
        radioGroup.setOnCheckedChangeListener(checkListener);
        inputNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole note, including any prefilled sell-time text: with 150 allowed
                // and 40 characters present, the label shows 110.
                int length = inputNote.getText().length();
                contentLimit.setText(ResourceUtils.getString(R.string.dissent_content_limit).replace("【】",
                        (maxLength - length) + ""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onRightClick(View v) {
        // 右键监听事件
        super.onRightClick(v);
        DissentCreate.Params params = new DissentCreate.Params();

        params.p_type = App.userPrefs.getProductType();//产品类型
        params.p_id = tradeDetail.p_id;//产品id
        params.point = point;//评审点
        String mNewValue = newValue.getText().toString();
        // An empty new value is sent as price 0; text that is not a number shows an alert and
        // nothing is sent.
        String value = ResourceUtils.isEmpty((CharSequence) mNewValue) ? "0" : mNewValue;
        try {
            params.price = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            showAlert("请输入正确的数值");
            return;
        }
        String mInputNote = inputNote.getText().toString();
        // A note is required for every point; an empty note shows the empty-note alert and nothing
        // is sent.
        if (ResourceUtils.isEmpty((CharSequence) mInputNote)) {
            showAlert(ResourceUtils.getString(R.string.dissent_empty_note));
            return;
        }
        params.reason = mInputNote;
        DissentCreate.doRequest(params, this);
        // The wait dialog is tied to the stock commit operation type for every product, the same
        // type that netErr and netFinishOk check.
        showWaitDialog(null, RequestInfo.S_DISSENT_COMMIT.getOperationType());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int netErr(String operationType, int type, String message, String errCode) {
        // Type 1 reports a network failure and type 2 a server failure. A failed commit shows this
        // activity's own alert and returns 2; every other case returns 1.
        if (type == 1) {
            networkResultErr(getString(R.string.net_unusual));
        } else if (type == 2) {
            networkResultErr(getString(R.string.server_unusual));
        } else if (RequestInfo.S_DISSENT_COMMIT.getOperationType().equals(operationType)) {
            showAlert(message);
            return 2;
        } else {
            networkResultErr(message);
        }
        return 1;
    }

    @Override
    public void netFinishOk(String operationType, BaseRes json, String msg) {
        super.netFinishOk(operationType, json, msg);
        String s = RequestInfo.S_DISSENT_COMMIT.getOperationType();
        if (s.equals(operationType)) {
            DissentCreate res = (DissentCreate) json;
            // Only a result of "Y" counts as success; anything else shows the server's error_msg
            // in the failure dialog.
            if (res.result.equals("Y")) {
                alertDialog = new CAlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_text)
                        .setMessage(ResourceUtils.getString(R.string.dissent_commit_y))
                        .setDrawableLeft(R.drawable.alert_success)
                        .setButtonPositiveText("确 定")
                        .create();
                alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {

                    @Override
                    public void onPositive() {
                        alertDialog.dismiss();
                        // Confirming the success dialog also closes the activity, which takes the
                        // user back to the previous screen.
                        finish();
                    }
                });
                alertDialog.show();
            } else {
                showAlert(res.error_msg);
            }
        }
    }

    /**
     * 获得评审员卖出时间
     */
    @Override
    public void netFinishOk(String operationType, String json, String msg) {
        // Accepts the sell-info reply for any of the three product types and parses it from the
        // raw JSON string.
        String s1 = RequestInfo.S_GET_SELL_INFO.getOperationType();
        String s2 = RequestInfo.AU_GET_SELL_INFO.getOperationType();
        String s3 = RequestInfo.AG_GET_SELL_INFO.getOperationType();
        if (s1.equals(operationType) ||
                s2.equals(operationType) || s3.equals(operationType)) {
            DissentCommitTimeParse res = new DissentCommitTimeParse();
            // Cleared first so that a failed or unreadable reply leaves no earlier time behind.
            sellTime = "";
            try {
                JSONObject jsonO = new JSONObject(json);
                DissentCommitTime mTime = (DissentCommitTime) res.parse(jsonO);
                // create_time is converted to a long and formatted only when the reply's error
                // code equals the success code.
                if (mTime.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    sellTime = DateFormats.formatDateTime((long) mTime.create_time);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and sellTime stays empty.
                e.printStackTrace();
            }
        }
    }
}
