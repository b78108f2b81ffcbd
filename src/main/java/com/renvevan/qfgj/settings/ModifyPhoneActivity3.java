/*
 * Shows the final step of changing the phone number: it marks all three progress steps, fetches
 * user info for the stored uid, and shows the bound number from the reply. If the reply has no
 * nick name, it opens SetNickNameActivity and finishes without saving the info. Otherwise the info
 * is saved in App.userPrefs and its bind_mobile fills newPhoneText, and the commit button only
 * closes the screen.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.login.SetNickNameActivity;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.product.SuperActivity;

public class ModifyPhoneActivity3 extends SuperActivity implements View.OnClickListener {

    private Button commitButton; // 提交按钮
    private TextView newPhoneText; // 修改后的手机号

    private void initViews() {
        commitButton = (Button) findViewById(R.id.modify_commit);
        newPhoneText = (TextView) findViewById(R.id.tv_new_phone);

        // All three steps and the connectors between them are selected, and each label is
        // highlighted.
        findViewById(R.id.iv_top_1).setSelected(true);
        findViewById(R.id.iv_top_2).setSelected(true);
        findViewById(R.id.iv_top_3).setSelected(true);
        findViewById(R.id.v_top_1_r).setSelected(true);
        findViewById(R.id.v_top_2_l).setSelected(true);
        findViewById(R.id.v_top_2_r).setSelected(true);
        findViewById(R.id.v_top_3_l).setSelected(true);
        TextView tvtop1 = (TextView) findViewById(R.id.tv_top_1);
        TextView tvtop2 = (TextView) findViewById(R.id.tv_top_2);
        TextView tvtop3 = (TextView) findViewById(R.id.tv_top_3);
        tvtop1.setTextColor(getResources().getColor(R.color.text_color_007aff));
        tvtop2.setTextColor(getResources().getColor(R.color.text_color_007aff));
        tvtop3.setTextColor(getResources().getColor(R.color.text_color_007aff));
    }

    private void bindClickListeners() {
        commitButton.setOnClickListener(this);
    }

    private void requestUserInfo() {
        UserInfo.Params params = new UserInfo.Params();
        // The request is sent before the wait dialog is shown. Its reply is handled in netFinishOk
        // under USER_INFO.
        params.uid = App.userPrefs.getUid();
        UserInfo.doRequest(params, this);

        showWaitDialog(null, RequestInfo.USER_INFO.getOperationType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_3);

        initViews();
        bindClickListeners();

        requestUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_commit:
                // The confirm button only closes the screen; it sends no request.
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("修改手机号");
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

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String message) {
        if (RequestInfo.USER_INFO.getOperationType().equals(operationType)) {
            UserInfo userInfo = (UserInfo) baseRes;
            // TextUtils.isEmpty treats both null and "" as no nick name, so either one leads to
            // the nick-name screen.
            if (TextUtils.isEmpty(userInfo.nick_name)) {
                startActivity(new Intent(this, SetNickNameActivity.class));
                finish();
            }
            else {
                // The info is committed before the finishing check, so it is stored even when the
                // label update is skipped.
                App.userPrefs.setUserInfo(userInfo);
                App.userPrefs.commit();
                if (isFinishing()) {
                    return;
                }
                newPhoneText.setText(userInfo.bind_mobile);
            }
        }
    }

}
