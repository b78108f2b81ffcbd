/*
 * Shows one objection-correction record passed in the intent and lets the user pay it when it is
 * unpaid. showDetail uses the record's state to pick the title, the banner, the income label and
 * whether the pay button and pay time appear. It then fills in the amount, the two parties, the
 * purpose and the serial number. The pay button sends a DissentPay request. Its reply reaches
 * netFinishOk, which confirms and closes on success or shows the error, and netErr covers failed
 * requests.
 */
package com.renvevan.qfgj.product.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.mode.product.comm.DissentCorrectionOrders;
import com.renvevan.qfgj.mode.product.comm.DissentPay;

import unnamed.DateFormats;
import unnamed.MixedSizeText;
import unnamed.ResourceUtils;

public class DissentCorrectionDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String placeholder = null;

    private CAlertDialog alertDialog;

    private RelativeLayout typeLayout;
    private Button commitButton;
    private TextView titleView;
    private TextView ftValue;
    private TextView incomes;
    private TextView payer;
    private TextView receiver;
    private TextView payFor;
    private TextView payTime;
    private TextView tradeId;

    private DissentCorrectionOrders.DissentCorrectionDetail detail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dissent_correction_detail);

        bindViews();
        setupBackButton();

        // Read after bindViews so showDetail can fill the views straight away.
        detail = (DissentCorrectionOrders.DissentCorrectionDetail) getIntent().getSerializableExtra("DissentCorrectionDetail");
        showDetail(detail);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void bindViews() {
        typeLayout = (RelativeLayout) findViewById(R.id.rl_dissent_type);
        commitButton = (Button) findViewById(R.id.pay_commit);
        titleView = (TextView) findViewById(R.id.tv_titile);
        ftValue = (TextView) findViewById(R.id.ft_value);
        incomes = (TextView) findViewById(R.id.dissent_incomes);
        payer = (TextView) findViewById(R.id.dissent_payer);
        receiver = (TextView) findViewById(R.id.dissent_reciever);
        payFor = (TextView) findViewById(R.id.dissent_pay_for);
        payTime = (TextView) findViewById(R.id.dissent_pay_time);
        tradeId = (TextView) findViewById(R.id.dissent_trade_id);
    }

    private void showDetail(DissentCorrectionOrders.DissentCorrectionDetail detail) {
        String title = "";
        // Starting point: no pay button and the pay time shown. Each state below changes only what
        // differs from this.
        commitButton.setVisibility(View.GONE);
        payTime.setVisibility(View.VISIBLE);
        switch (detail.state) {
            // State 0 is an unpaid record. It is the only state with a pay button, and it has no
            // pay time because nothing has been paid yet.
            case 0:
                typeLayout.setBackgroundResource(R.drawable.dissent_pay);
                title = "异议支付";
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setOnClickListener(this);
                incomes.setText(ResourceUtils.getString(R.string.dissent_payment));
                payTime.setVisibility(View.GONE);
                break;
            // States 1 and 4 share the paid-detail layout and show the pay time.
            case 1:
            case 4:
                typeLayout.setBackgroundResource(R.drawable.dissent_pay);
                title = "支付明细";
                incomes.setText(ResourceUtils.getString(R.string.dissent_payment));
                break;
            // States 2 and 3 both show compensation, but only 3 shows the pay time. An unknown
            // state leaves an empty title and the default views.
            case 2:
                typeLayout.setBackgroundResource(R.drawable.dissent_compensation);
                title = "补偿明细";
                incomes.setText(ResourceUtils.getString(R.string.dissent_income));
                payTime.setVisibility(View.GONE);
                break;
            case 3:
                typeLayout.setBackgroundResource(R.drawable.dissent_compensation);
                title = "补偿明细";
                incomes.setText(ResourceUtils.getString(R.string.dissent_income));
                break;
            default:
                break;
        }
        titleView.setText(title);
        // The sign is dropped, so a delta of -35.5 and one of 35.5 show the same amount.
        double deltaValue = Math.abs(detail.delta_profit);
        MixedSizeText mixText = new MixedSizeText(deltaValue,
                2, 14, ftValue, 120, 100);
        ftValue.setText(mixText.buildText());

        // Shows the nickname when it is set; otherwise it shows the payer type, with null turned
        // into an empty string.
        String payerValue = ResourceUtils.isEmpty((CharSequence) detail.payer_nickname)
                ? ResourceUtils.nullToEmpty(detail.payer_type) : detail.payer_nickname;
        payer.setText(payerValue);
        String reciverValue = ResourceUtils.isEmpty((CharSequence) detail.payee_nickname)
                ? ResourceUtils.nullToEmpty(detail.payee_type) : detail.payee_nickname;
        receiver.setText(reciverValue);
        payFor.setText(ResourceUtils.nullToEmpty(detail.usefor));
        // Long.valueOf throws when pay_time is not a number, so it is parsed only when the pay
        // time is shown.
        if (payTime.getVisibility() == View.VISIBLE) {
            payTime.setText(DateFormats.formatDateMinute(Long.valueOf(detail.pay_time)));
        }

        tradeId.setText(ResourceUtils.nullToEmpty(detail.pno));
    }


    private void showAlert(String message) {
        // A null message becomes empty, so the dialog then shows only the appended pay-failure
        // text.
        if (message == null) {
            message = "";
        }
        alertDialog = new CAlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_text)
                .setMessage(message + ResourceUtils.getString(R.string.dissent_pay_n))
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

    private void setupBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int netErr(String operationType, int type, String message, String errCode) {
        // Type 1 reports a network failure and type 2 a server failure. A failed payment shows
        // this activity's own alert and returns 2; every other case returns 1.
        if (type == 1) {
            networkResultErr(getString(R.string.net_unusual));
        } else if (type == 2) {
            networkResultErr(getString(R.string.server_unusual));
        } else if (RequestInfo.S_DISSENT_CORRECTION_PAY.getOperationType().equals(operationType)) {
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
        if (RequestInfo.S_DISSENT_CORRECTION_PAY.getOperationType().equals(operationType)) {
            DissentPay res = (DissentPay) json;
            // Only a result of "Y" counts as success; anything else shows the server's error_msg
            // together with the pay-failure text.
            if (res.result.equals("Y")) {
                // callBack closes the wait dialog too once this returns, on failure as well.
                hideWaitDialog(null);
                alertDialog = new CAlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_text)
                        .setMessage(ResourceUtils.getString(R.string.dissent_pay_y))
                        .setDrawableLeft(R.drawable.alert_success)
                        .setButtonPositiveText("确 定")
                        .create();
                alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {

                    @Override
                    public void onPositive() {
                        alertDialog.dismiss();
                        // Confirming the success dialog closes the activity as well.
                        finish();
                    }

                });
                alertDialog.show();
            } else {
                showAlert(res.error_msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
                finish();
                break;
            case R.id.pay_commit://支付异议补节
                // The payment is identified by the product type, the record's p_id and its fix_id.
                DissentPay.Params params = new DissentPay.Params();
                params.p_type = App.userPrefs.getProductType();
                params.p_id = detail.p_id;
                params.fix_id = detail.fix_id;
                DissentPay.doRequest(params, this);
                // The wait dialog is tied to the pay operation type, the same type that netErr and
                // netFinishOk check.
                showWaitDialog(R.drawable.waiting,ResourceUtils.getString(R.string.dissent_paying),
                        RequestInfo.S_DISSENT_CORRECTION_PAY.getOperationType());
                break;

            default:
                break;
        }
    }
}
