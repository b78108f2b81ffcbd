/*
 * Splash screen that sets up analytics, then, each time it resumes, waits three seconds and routes
 * the user to one screen chosen from stored preferences. onPause cancels any routing that is still
 * pending. The gesture-lock screen is opened for a result, and onActivityResult completes that
 * route.
 */
package com.renvevan.qfgj.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;
import com.renvevan.qfgj.lock.gesture.LockPatternActivity;
import com.renvevan.qfgj.product.SuperActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.raltator.android.app.encrypt.PasswordEncrypt;

public class LaunchActivity extends SuperActivity {

    public Bitmap launchBitmap = null;

    private Handler handler = new Handler();

    /**
     * 初始化
     */
    private void initViews() {
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the gesture-lock launch. On any other outcome this activity stays open, and
        // onResume posts the routing again.
        if (1 == requestCode && RESULT_OK == resultCode) {
            Intent intent = new Intent(this, ProductHome.class);
            intent.putExtra("isNeedUpdateUserInfo", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);
        MobclickAgent.setDebugMode(true);

        // Turns off the analytics SDK's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);

        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.updateOnlineConfig(this);


        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears every pending callback, so leaving within three seconds cancels routing.
        // Returning restarts the full delay.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // Checked first: any mismatch between the stored last instructed version and the
                // current version name wins over login state.
                if(!App.userPrefs.getLastInstructedVersion().equals(App.getVersionName(LaunchActivity.this))) {
                    intent.setClass(LaunchActivity.this, LoadingUPdateActivity.class);
                }else if (0 == App.userPrefs.getUid() || null == App.userPrefs.getUserInfo()) {
                    // A uid of 0 or missing user info means no stored login, so home opens without
                    // a lock.
                    intent.setClass(LaunchActivity.this, ProductHome.class);
                }
                else if (PasswordEncrypt.gestureIsSetted(App.userPrefs.getUid() + "") && PasswordEncrypt.gestureIsOpen()) {
                    //超过5分钟
                    if(System.currentTimeMillis() - App.userPrefs.getCurrentTime() > 300000l) {
                        // The lock shows only after more than 300000 ms idle. For example, 360000
                        // ms since the stored time shows the lock, while 200000 ms goes straight
                        // home.
                        intent.setClass(LaunchActivity.this, LockPatternActivity.class);
                        intent.putExtra("uid", App.userPrefs.getUid());
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, 1);
                        // Skips finish so this activity stays alive to receive the lock's result.
                        return;
                    }
                    intent.setClass(LaunchActivity.this, ProductHome.class);
                }
                else {
                    // A stored login without an active gesture lock goes to the login screen,
                    // flagged as coming from launch.
                    intent.setClass(LaunchActivity.this, LockLoginActivity.class);
                    intent.putExtra("isLaunch", true);
                }
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

}
