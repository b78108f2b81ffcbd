/*
 * Shows the final screen of registration: a success message with the user's nickname highlighted,
 * and two ways to leave. One opens WebActivity on a binding page whose URL carries the stored
 * session id. The other goes to ProductHome. Either choice finishes this activity, so Back does
 * not return to it.
 */
package com.renvevan.qfgj.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.ResourceUtils;
import unnamed.UserPrefs;

public class RegisterFinishActivity extends SuperActivity implements View.OnClickListener {
    private TextView successText;
    private Button bindButton;
    private Button homeButton;

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("注册");
        getTitleBar().setRightVisibility(View.VISIBLE);
        TextView textView = getTitleBar().getLeftText();
        textView.setBackgroundResource(R.drawable.dissent_setting_commit);
        textView.setTextAppearance(this, R.style.font_007aff_15);
        textView.setText("取消");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finish);
        initViews();
        bindListeners();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The session id is read on every click, including the home button, though only the bind
        // branch uses it.
        String session_id = UserPrefs.getInstance(RegisterFinishActivity.this).getSessionId();
        switch (v.getId()) {
            case R.id.bt_bind:
                Intent bindIntent = new Intent(RegisterFinishActivity.this, WebActivity.class);
                bindIntent.putExtra("title", "绑定操盘宝");
                // The page URL is the BIND_PROD operation string followed by a query of the form
                // "?session_id=<id>" built from the stored session id.
                bindIntent.putExtra("url", RequestInfo.BIND_PROD.getOperationType() + "?" + "session_id" + "=" +
                        session_id);
                startActivity(bindIntent);
                finish();
                break;
            case R.id.bt_gohome:
                Intent goHomeIntent = new Intent(this, ProductHome.class);
                startActivity(goHomeIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initViews() {
        successText = (TextView) findViewById(R.id.tv_success);
        bindButton = (Button) findViewById(R.id.bt_bind);
        homeButton = (Button) findViewById(R.id.bt_gohome);

        // With no stored user info the nickname stays empty, so the placeholder is removed and
        // nothing is highlighted.
        String nick = "";
        if (App.userPrefs.getUserInfo() != null) {
            nick = App.userPrefs.getUserInfo().nick_name;
        }
        String success = ResourceUtils.getString(R.string.register_success).replace("【】", nick);
        // The highlight covers the first match of the nickname. For the template "Welcome 【】!" and
        // nickname "Tom", the text "Welcome Tom!" gives start 8 and end 11. An empty nickname
        // gives indexOf 0 and end 0, an empty range.
        int start = success.indexOf(nick);
        int end = start + nick.length();
        successText.setText(ResourceUtils.highlight(success, start, end, ResourceUtils.getColor(R.color.profit_gain_red)));
    }

    private void bindListeners() {
        bindButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }
}
