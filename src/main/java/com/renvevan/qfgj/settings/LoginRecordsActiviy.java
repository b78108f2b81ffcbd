/*
 * Shows when and from where the current user last logged in. onCreate binds the two text views and
 * then sends a LastLogin request for the stored uid, with a wait dialog under the same operation
 * type. netFinishOk fills the views when that response arrives. The login source is chosen by
 * mac_addr: empty means the web text, anything else means the app text.
 */
package com.renvevan.qfgj.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.settings.LastLogin;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.DateFormats;

public class LoginRecordsActiviy extends SuperActivity implements View.OnClickListener {

    private TextView lastLoginTimeView;
    private TextView lastLoginModeView;

    private void initViews() {
        lastLoginTimeView = (TextView) findViewById(R.id.tv_last_login_time);
        lastLoginModeView = (TextView) findViewById(R.id.tv_last_login_mode);
    }

    private void initExtra() {
    }

    private void requestLastLogin(){
        LastLogin.Params params = new LastLogin.Params();
        params.uid = App.userPrefs.getUid();
        LastLogin.doRequest(params, this);
        // The wait dialog is keyed by the LAST_LOGIN_URL operation type, the same identity that
        // netFinishOk matches.
        showWaitDialog(null,RequestInfo.LAST_LOGIN_URL.getOperationType());
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("登录记录");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void netFinishOk(String identity, BaseRes baseRes,
                            String url) {
        if (RequestInfo.LAST_LOGIN_URL.getOperationType().equals(identity)){
            LastLogin lastLogin = (LastLogin)baseRes;
            if (lastLogin != null){
                // create_time is shown down to the minute through DateFormats.formatDateMinute.
                lastLoginTimeView.setText(DateFormats.formatDateMinute(lastLogin.create_time));
                // A null or empty mac_addr is read as a web login. Any non-empty value is read as
                // an app login.
                if (TextUtils.isEmpty(lastLogin.mac_addr)){
                    lastLoginModeView.setText(getResources().getString(R.string.setting_last_login_mode_web));
                }else{
                    lastLoginModeView.setText(getResources().getString(R.string.setting_last_login_mode_app));
                }
            }
            if (isFinishing()) {
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_records);
        initViews();
        initExtra();
        // The views are bound first, so they exist when netFinishOk writes the result into them.
        requestLastLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
