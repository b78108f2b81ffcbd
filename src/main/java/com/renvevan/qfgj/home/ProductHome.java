/*
 * Runs the app's home screen, which shows one row per trading product (gold, silver, stock,
 * futures and the stf product) plus the user's quota, total profit, unread-message badge and login
 * state. onCreate wires the views, starts push notifications, shows the product list cached from
 * the last run and starts a version check off the main thread. onResume sends the refresh
 * requests, and their answers arrive in two netFinishOk overloads: typed BaseRes results for user
 * info, quota, profits, messages and futures qualification, and raw JSON strings for the product
 * list and trading hours. Clicks on a product row record the chosen product type and open that
 * product's screen. The sessionId field is shared by every method that builds a web URL.
 */
package com.renvevan.qfgj.home;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.sqlite.VersionChecking;
import com.renvevan.qfgj.customview.CircularImage;
import com.renvevan.qfgj.customview.TextImageViewSwitcher;
import com.renvevan.qfgj.login.SetNickNameActivity;
import com.renvevan.qfgj.mode.home.Limit;
import com.renvevan.qfgj.mode.home.MsgNew;
import com.renvevan.qfgj.mode.home.ShowProducts;
import com.renvevan.qfgj.mode.home.ShowProductsParse;
import com.renvevan.qfgj.mode.home.TotalProfits;
import com.renvevan.qfgj.mode.home.TradeTime;
import com.renvevan.qfgj.mode.home.TradeTimeParse;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.mode.product.comm.CheckBuyQualification;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.activity.AgActivity;
import com.renvevan.qfgj.product.auag.activity.AuActivity;
import com.renvevan.qfgj.product.future.activity.FutureActivity;
import com.renvevan.qfgj.product.sfundb.activity.SfundbActivity;
import com.renvevan.qfgj.product.sfundb.assist.ChooseSfundbActivity;
import com.renvevan.qfgj.product.stock.activity.StockActivity;
import com.renvevan.qfgj.settings.AccountCenterActivity;
import com.renvevan.qfgj.settings.LimitProgressActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.UserPrefs;
import unnamed.AppLog;
import unnamed.GlobalInfo;
import unnamed.ResourceUtils;

/**
 * Acts as its own click listener for every tappable view, so onClick dispatches on the view id.
 */
public class ProductHome extends SuperActivity implements View.OnClickListener {

    /**
     * Container that updateProductList empties and refills, so the row order on screen follows the
     * server's product list.
     */
    private LinearLayout frameLayout;

    /**
     * The five product rows are found in the layout once and later moved into frameLayout, in
     * whatever order the product list gives.
     */
    private RelativeLayout rlTpo, rlFutures, rlGold, rlSilver, rlStf, btnMsg, btnLimit, btnProd;

    private TextImageViewSwitcher switcherGold, switcherSilver;
    /**
     * The *Number views show a product's total quota, and the *ChangeNumber views show the
     * remaining amount; both are filled from the USER_QUOTA response.
     */
    private TextView tvTpoNumber, tvFutureNumber, tvGoldNumber, tvSilverNumber, tvStfNumber;
    private TextView tvTpoChangeNumber, tvFutureChangeNumber, tvGoldChangeNumber, tvSilverChangeNumber, tvStfChangeNumber, btnLogin, btnSign;
    /**
     * The layouts here switch visibility in refreshLoginState.
     */
    private View signLayout, unsignLayout, btnLayout, tvTpoLayout, tvStfLayout, tvFutureLayout, tvGoldLayout, tvSilverLayout;

    private TextView tvIncome, tvProfit;
    private ImageView goldIcon, silverIcon, stockIcon, futuresIcon;

    /**
     * Filled from the USER_QUOTA response; any of them may be null when the response leaves that
     * product out, and each one is checked before use.
     */
    private Limit stockLimit, spifLimit, auLimit, agLimit, stfLimit;
    private TotalProfits totalProfits;

    private CircularImage userHead;

    /**
     * Rebuilds the product rows from scratch. A null list happens when nothing has been cached
     * yet, and then gold, silver, stock and futures are shown disabled; the stf row is not added
     * in that case. Otherwise each entry is matched to a row by p_type, and entries of an unknown
     * type are skipped. Rows marked visible "1" are appended in list order, each followed by a new
     * divider. For example, the list [ag visible, au visible] puts silver above gold. A view can
     * have only one parent, so a list that marks the same type visible twice would make the second
     * addView throw.
     */
    private void updateProductList(List<ShowProducts.ProductState> list) {
        // Rows and dividers from the previous call must come off first, because re-adding a view
        // that still has a parent throws.
        frameLayout.removeAllViews();

        if (list == null) {
            frameLayout.addView(rlGold);
            rlGold.setVisibility(View.VISIBLE);
            rlGold.setEnabled(false);
            frameLayout.addView(createDivider());

            frameLayout.addView(rlSilver);
            rlSilver.setVisibility(View.VISIBLE);
            rlSilver.setEnabled(false);
            frameLayout.addView(createDivider());


            frameLayout.addView(rlTpo);
            rlTpo.setVisibility(View.VISIBLE);
            rlTpo.setEnabled(false);
            frameLayout.addView(createDivider());

            frameLayout.addView(rlFutures);
            rlFutures.setVisibility(View.VISIBLE);
            rlFutures.setEnabled(false);
            frameLayout.addView(createDivider());

        } else {
            // Starts with every row. Each row the list shows is removed from this list, so
            // whatever remains afterwards was not shown.
            List<View> l = new ArrayList<View>();
            l.add(rlGold);
            l.add(rlSilver);
            l.add(rlFutures);
            l.add(rlStf);
            l.add(rlTpo);

            for (int i = 0; i < list.size(); i++) {
                ShowProducts.ProductState state = list.get(i);

                RelativeLayout rl = null;
                if ("stock".equals(state.p_type)) {
                    rl = rlTpo;
                } else if ("stf".equals(state.p_type)) {
                    rl = rlStf;
                } else if ("spif".equals(state.p_type)) {
                    rl = rlFutures;
                } else if ("au".equals(state.p_type)) {
                    rl = rlGold;
                } else if ("ag".equals(state.p_type)) {
                    rl = rlSilver;
                }

                if (rl == null) continue;
                // visible and available are compared as strings, so both must be non-null in every
                // entry. Only "1" counts as true.
                if (state.visible.equals("1")) {
                    l.remove(rl);
                    rl.setVisibility(View.VISIBLE);
                    if (!state.available.equals("1")) {
                        rl.setEnabled(false);
                    } else {
                        rl.setEnabled(true);
                    }
                    frameLayout.addView(rl);
                    frameLayout.addView(createDivider());
                } else {
                    rl.setVisibility(View.GONE);
                }
            }

            // Rows left over in l are appended after the shown rows as INVISIBLE placeholders with
            // no dividers, starting from the list's second entry. This also overrides the GONE set
            // above for any of them.
            for (int i = 1; i < l.size(); i++) {
                frameLayout.addView(l.get(i));
                l.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Registers this device with the push library using the API key from the string resources. It
     * then installs a custom notification layout whose layout and view ids are looked up by name
     * at runtime. getIdentifier returns 0 for a name it cannot find. onCreate wraps the call in a
     * try block, so any failure here is only logged and the screen still opens.
     */
    private void setupPush() {
        Resources resource = getResources();
        String pkgName = getPackageName();

        PushManager.startWork(getApplicationContext(), 0, resource.getString(R.string.api_key));

        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(resource.getIdentifier("notification_custom_builder", "layout", pkgName), resource.getIdentifier("notification_icon", "id", pkgName), resource.getIdentifier("notification_title", "id", pkgName), resource.getIdentifier("notification_text", "id", pkgName));

        // With auto-cancel, the notification is removed as soon as the user taps it.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);

        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);

        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);

        cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));

        //利用Ringtone设置提示音
        cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());

        // Registers the builder under id 1, so pushes that name that builder id use this layout.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. It ends with refreshLoginState so that the login-dependent views are right before
     * the first frame.
     */
    private void initViews() {
        userHead = (CircularImage) findViewById(R.id.userHead);

        btnMsg = (RelativeLayout) findViewById(R.id.btnMsg);
        btnLimit = (RelativeLayout) findViewById(R.id.btnLimit);
        btnProd = (RelativeLayout) findViewById(R.id.btnProd);
        findViewById(R.id.iconProd).setEnabled(false);

        tvIncome = (TextView) findViewById(R.id.tv_income);
        tvProfit = (TextView) findViewById(R.id.tv_profit);

        frameLayout = (LinearLayout) findViewById(R.id.frame);

        rlTpo = (RelativeLayout) findViewById(R.id.rl_tpo);
        rlFutures = (RelativeLayout) findViewById(R.id.rl_futures);
        rlGold = (RelativeLayout) findViewById(R.id.rl_gold);
        rlSilver = (RelativeLayout) findViewById(R.id.rl_silver);
        rlStf = (RelativeLayout) findViewById(R.id.rl_stf);

        // Both switchers get the same four text and image entries and the same separation values.
        // They only start animating in onResume and stop in onPause.
        switcherGold = (TextImageViewSwitcher) findViewById(R.id.switcher_gold);
        switcherGold.setResourceId(R.layout.text_image);
        switcherGold.addTextImageView(R.string.product_home_gold_time1, R.drawable.product_home_sun);
        switcherGold.addTextImageView(R.string.product_home_gold_time2, R.drawable.product_home_sun);
        switcherGold.addTextImageView(R.string.product_home_gold_time3, R.drawable.product_home_sun);
        switcherGold.addTextImageView(R.string.product_home_gold_time4, R.drawable.product_home_moon);
        switcherGold.setSeparate(new int[]{2000, 2000, 2000, 6000});

        switcherSilver = (TextImageViewSwitcher) findViewById(R.id.switcher_silver);
        switcherSilver.setResourceId(R.layout.text_image);
        switcherSilver.addTextImageView(R.string.product_home_gold_time1, R.drawable.product_home_sun);
        switcherSilver.addTextImageView(R.string.product_home_gold_time2, R.drawable.product_home_sun);
        switcherSilver.addTextImageView(R.string.product_home_gold_time3, R.drawable.product_home_sun);
        switcherSilver.addTextImageView(R.string.product_home_gold_time4, R.drawable.product_home_moon);
        switcherSilver.setSeparate(new int[]{2000, 2000, 2000, 6000});

        tvTpoChangeNumber = (TextView) findViewById(R.id.tv_tpo_change_number);
        tvFutureChangeNumber = (TextView) findViewById(R.id.tv_future_change_number);
        tvGoldChangeNumber = (TextView) findViewById(R.id.tv_gold_change_number);
        tvSilverChangeNumber = (TextView) findViewById(R.id.tv_silver_change_number);
        tvStfChangeNumber = (TextView) findViewById(R.id.tv_stf_change_number);

        tvTpoNumber = (TextView) findViewById(R.id.tv_tpo_number);
        tvFutureNumber = (TextView) findViewById(R.id.tv_future_number);
        tvGoldNumber = (TextView) findViewById(R.id.tv_gold_number);
        tvSilverNumber = (TextView) findViewById(R.id.tv_silver_number);
        tvStfNumber = (TextView) findViewById(R.id.tv_stf_number);

        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnSign = (TextView) findViewById(R.id.btn_sign);

        signLayout = findViewById(R.id.sign_layout);
        unsignLayout = findViewById(R.id.unsign_layout);

        btnLayout = findViewById(R.id.btn_Layout);

        tvTpoLayout = findViewById(R.id.tv_tpo_layout);
        tvStfLayout = findViewById(R.id.tv_stf_layout);
        tvFutureLayout = findViewById(R.id.tv_future_layout);
        tvGoldLayout = findViewById(R.id.tv_gold_layout);
        tvSilverLayout = findViewById(R.id.tv_silver_layout);

        goldIcon = (ImageView) findViewById(R.id.gold_icon);
        silverIcon = (ImageView) findViewById(R.id.silver_icon);
        stockIcon = (ImageView) findViewById(R.id.stock_icon);
        futuresIcon = (ImageView) findViewById(R.id.futures_icon);

        refreshLoginState();
    }

    /**
     * Every id registered here has a case in onClick.
     */
    private void setListeners() {
        userHead.setOnClickListener(this);
        rlTpo.setOnClickListener(this);
        rlFutures.setOnClickListener(this);
        rlGold.setOnClickListener(this);
        rlSilver.setOnClickListener(this);
        rlStf.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
        btnLimit.setOnClickListener(this);
        btnProd.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnSign.setOnClickListener(this);
    }

    /**
     * Set from the "isNeedUpdateUserInfo" intent extra in onCreate and onNewIntent. When true, the
     * avatar comes from a fresh USER_INFO request instead of the cached user info.
     */
    private boolean needUpdateUserInfo;

    /**
     * Shows the avatar from the user info saved by an earlier USER_INFO response. It does nothing
     * if none has been saved.
     */
    private void refreshUserHead() {
        UserInfo u = App.userPrefs.getUserInfo();
        if (u != null) {
            GlobalInfo.showAvatar(userHead, u.pic);
        }
    }

    /**
     * Re-run on every onResume, so logging in or out elsewhere is reflected when the user comes
     * back. When logged out, the quota layouts become INVISIBLE rather than GONE, so the product
     * rows keep the same size and alignment.
     */
    private void refreshLoginState() {
        if (App.isLogin()) {
            signLayout.setVisibility(View.GONE);
            unsignLayout.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.VISIBLE);
        } else {
            signLayout.setVisibility(View.VISIBLE);
            unsignLayout.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
        }

        if (App.isLogin()) {
            tvTpoLayout.setVisibility(View.VISIBLE);
            tvStfLayout.setVisibility(View.VISIBLE);
            tvFutureLayout.setVisibility(View.VISIBLE);
            tvGoldLayout.setVisibility(View.VISIBLE);
            tvSilverLayout.setVisibility(View.VISIBLE);
        } else {
            tvTpoLayout.setVisibility(View.INVISIBLE);
            tvStfLayout.setVisibility(View.INVISIBLE);
            tvFutureLayout.setVisibility(View.INVISIBLE);
            tvGoldLayout.setVisibility(View.INVISIBLE);
            tvSilverLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the server whether the user may trade futures. The answer comes back in the
     * CHECK_BUY_QUALIFICATION branch of netFinishOk, which opens either the real futures screen or
     * the simulation page. It does nothing when logged out.
     */
    private void checkBuyQualification() {
        if (App.isLogin()) {
            CheckBuyQualification.Params params = new CheckBuyQualification.Params();
            params.p_type = "spif";
            CheckBuyQualification.doRequest(params, this);
            // The wait dialog is keyed by the request's operation type.
            showWaitDialog(null, RequestInfo.CHECK_BUY_QUALIFICATION.getOperationType());
        }
    }

    /**
     * Opens the simulation page in WebActivity with the session id as a query parameter. A null
     * sessionId would be appended as the text "null" by string concatenation.
     */
    private void openSimulationFuture() {
        Intent intent = new Intent();
        intent.putExtra("title", "期指模拟");
        intent.putExtra("url", RequestInfo.FUTURES_SIMULATION.getOperationType() + "?session_id=" + sessionId);
        intent.setClass(this, WebActivity.class);
        startActivity(intent);
    }

    /**
     * Records the product type both in preferences and on App before starting FutureActivity, so
     * the future screen can read it.
     */
    private void openFuture() {
        Intent intent = new Intent();
        App.userPrefs.setProductType(AppConstants.productTypes[1]);
        App.setProductType(AppConstants.productTypes[1]);
        intent.setClass(this, FutureActivity.class);
        startActivity(intent);
    }

    /**
     * The result is handled in the USER_INFO branch of netFinishOk, which either sends the user to
     * set a nickname or caches the info and shows the avatar.
     */
    private void requestUserInfo() {
        if (App.isLogin()) {
            UserInfo.Params p = new UserInfo.Params();
            p.uid = App.userPrefs.getUid();
            UserInfo.doRequest(p, this);
            showWaitDialog(null, RequestInfo.USER_INFO.getOperationType());
        }
    }

    /**
     * Builds a new divider on every call, because each divider is added to frameLayout and a view
     * can have only one parent. The divider is full width and 1dp tall.
     */
    private View createDivider() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(1.0F));
        View divider = new View(this);
        divider.setBackgroundResource(R.color.round_color);
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    private void requestShowProducts() {
        ShowProducts.doRequest(this);
    }

    private void requestUserQuota() {
        if (App.isLogin()) {
            // The result arrives in the USER_QUOTA branch of netFinishOk.
            Limit.doRequest(this, null, this, RequestInfo.USER_QUOTA.getOperationType());
        }
    }

    /**
     * Asks only for messages newer than the saved last-message time. The MSG_NEW_COUNT branch of
     * netFinishOk uses the returned count to show or hide the badge.
     */
    private void requestMsgNew() {
        if (App.isLogin()) {
            MsgNew.Params params = new MsgNew.Params();
            params.from_time = App.userPrefs.getMsgLastTime();
            MsgNew.doRequest(params, this);
        }
    }

    /**
     * The reply comes back as raw JSON in the IS_TRADE_TIME branch of the string netFinishOk.
     */
    public void requestTradeTime() {
        TradeTime.doRequest(null, this);
    }

    /**
     * Handles typed responses, choosing the branch by comparing operationType with each
     * RequestInfo's operation type. Operation types that match no branch are ignored.
     */
    @Override
    public void netFinishOk(String operationType, BaseRes data, String operationID) {
        if (RequestInfo.USER_INFO.getOperationType().equals(operationType)) {
            UserInfo res = (UserInfo) data;
            // A user without a nickname must set one first. This screen finishes so that it does
            // not stay on the back stack behind the nickname screen.
            if (TextUtils.isEmpty(res.nick_name)) {
                startActivity(new Intent(this, SetNickNameActivity.class));
                finish();
            } else {
                App.userPrefs.setUserInfo(res);
                App.userPrefs.commit();
                // The user info is saved before this check, so it persists even when the activity
                // is closing; only the view update is skipped.
                if (isFinishing()) return;

                GlobalInfo.showAvatar(userHead, res.pic);
            }
        } else if (RequestInfo.USER_QUOTA.getOperationType().equals(operationType)) {
            Limit res = (Limit) data;
            auLimit = res.au;
            agLimit = res.ag;
            stockLimit = res.stock;
            spifLimit = res.spif;
            stfLimit = res.stf;

            if (auLimit != null) {
                // Remaining quota is total minus used. For example, total 100 and used 30 show
                // "70" and "/100" followed by the unit string.
                tvGoldChangeNumber.setText("" + (auLimit.total - auLimit.used));
                tvGoldNumber.setText("/" + auLimit.total + getResources().getString(R.string.product_home_income_unit));
            }
            if (agLimit != null) {
                tvSilverChangeNumber.setText("" + (agLimit.total - agLimit.used));
                tvSilverNumber.setText("/" + agLimit.total + getResources().getString(R.string.product_home_income_unit));

            }
            if (stockLimit != null) {
                // Stock and stf amounts are shown divided by 10000 with the ten-thousand unit
                // string. For example, total 250000 and used 50000 show "20" and "/25".
                tvTpoChangeNumber.setText("" + (stockLimit.total - stockLimit.used) / 10000);
                tvTpoNumber.setText("/" + (stockLimit.total / 10000) + getResources().getString(R.string.product_home_unit_TenThousand));
            }
            if (spifLimit != null) {
                tvFutureChangeNumber.setText("" + (spifLimit.total - spifLimit.used));
                tvFutureNumber.setText("/" + spifLimit.total + getResources().getString(R.string.product_home_income_unit));
            }
            if (stfLimit != null) {
                tvStfChangeNumber.setText("" + (stfLimit.total - stfLimit.used) / 10000);
                tvStfNumber.setText("/" + (stfLimit.total / 10000) + getResources().getString(R.string.product_home_unit_TenThousand));
            }
        } else if (RequestInfo.PROFITS.getOperationType().equals(operationType)) {
            totalProfits = (TotalProfits) data;
            tvIncome.setText("" + totalProfits.nums);
            // The profit is formatted with grouping and two decimals, so 12345.6 shows as
            // "12,345.60".
            tvProfit.setText(ResourceUtils.formatNumber("###,##0.00", totalProfits.profit));
        } else if (RequestInfo.MSG_NEW_COUNT.getOperationType().equals(operationType)) {
            MsgNew mn = (MsgNew) data;
            App.userPrefs.setMsgNewCount(mn.count);
            App.userPrefs.commit();
            // The badge is visible only for a count above 0. A count of 0 leaves it INVISIBLE,
            // which keeps its space in the layout.
            findViewById(R.id.iv_msg_note).setVisibility(mn.count > 0 ? View.VISIBLE : View.INVISIBLE);
        } else if (RequestInfo.CHECK_BUY_QUALIFICATION.getOperationType().equals(operationType)) {
            CheckBuyQualification res = (CheckBuyQualification) data;
            // The result is saved so that later taps on the futures row can skip the request when
            // it is "Y".
            App.userPrefs.setQualificationFutures(res.result);
            App.userPrefs.commit();

            if (res.result.equals("Y")) {
                openFuture();
            } else {
                openSimulationFuture();
            }
        }
    }

    @Override
    public void netFinishOk(String operationType, String data, String operationID) {
        if (RequestInfo.SHOW_PRODUCTS.getOperationType().equals(operationType)) {
            ShowProductsParse sp = new ShowProductsParse();
            try {
                List<ShowProducts.ProductState> newList = (List<ShowProducts.ProductState>) sp.parse(
                        new JSONObject(data));
                // The list is cached before the rows are rebuilt, so the next onCreate can lay out
                // the same rows before any network call.
                App.userPrefs.setLastShowProductsList(newList);
                App.userPrefs.commit();
                updateProductList(newList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (RequestInfo.IS_TRADE_TIME.getOperationType().equals(operationType)) {
            TradeTimeParse tp = new TradeTimeParse();
            try {
                TradeTime tradeTime = (TradeTime) tp.parse(new JSONObject(data));
                // Each icon is enabled only when its trading-hours flag is exactly "Y"; any other
                // value disables it. A null flag would throw here.
                if (tradeTime.au.equals("Y")) {
                    goldIcon.setEnabled(true);
                } else {
                    goldIcon.setEnabled(false);
                }

                if (tradeTime.ag.equals("Y")) {
                    silverIcon.setEnabled(true);
                } else {
                    silverIcon.setEnabled(false);
                }

                if (tradeTime.stock.equals("Y")) {
                    stockIcon.setEnabled(true);
                } else {
                    stockIcon.setEnabled(false);
                }

                if (tradeTime.spif.equals("Y")) {
                    futuresIcon.setEnabled(true);
                } else {
                    futuresIcon.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        UserPrefs store = UserPrefs.getInstance(this);
        switch (v.getId()) {
            case R.id.userHead:
                startActivity(new Intent(this, AccountCenterActivity.class));
                break;
            case R.id.rl_tpo:
                store.setProductType(AppConstants.productTypes[0]);
                App.setProductType(AppConstants.productTypes[0]);
                Intent intent = new Intent();
                if (store.getStockInfo() == null && ResourceUtils.isEmpty((CharSequence) store.getLastStock())) {
                    intent.setClass(this, StockActivity.class);
                } else {
                    intent.setClass(this, StockActivity.class);
                }

                startActivity(intent);

                break;

            case R.id.rl_futures:
                // A logged-in user whose saved qualification is not "Y" is checked again each
                // time. A logged-out user goes straight to the futures screen.
                if (App.isLogin()) {
                    if (store.getQualificationFutures().equals("Y")) {
                        openFuture();
                    } else {
                        checkBuyQualification();
                    }
                } else {
                    openFuture();
                }
                break;

            case R.id.rl_gold:
                Intent intent1 = new Intent();
                store.setProductType(AppConstants.productTypes[2]);
                App.setProductType(AppConstants.productTypes[2]);
                intent1.setClass(this, AuActivity.class);
                startActivity(intent1);
                break;

            case R.id.rl_silver:
                intent1 = new Intent();
                store.setProductType(AppConstants.productTypes[3]);
                App.setProductType(AppConstants.productTypes[3]);
                intent1.setClass(this, AgActivity.class);
                startActivity(intent1);
                break;

            // The stf row opens a chooser screen first when there is neither saved stf info nor a
            // last chosen stf; otherwise it opens the product screen directly.
            case R.id.rl_stf:
                store.setProductType(AppConstants.productTypes[4]);
                App.setProductType(AppConstants.productTypes[4]);
                intent1 = new Intent();
                if (store.getSfundbInfo() == null && ResourceUtils.isEmpty((CharSequence) store.getLastSfundb())) {
                    intent1.setClass(this, ChooseSfundbActivity.class);
                } else {
                    intent1.setClass(this, SfundbActivity.class);
                }

                startActivity(intent1);

                break;

            case R.id.btnMsg:
                if (App.isLogin()) {
                    startActivity(new Intent(this, MsgActivity.class));
                } else {
                    // After a successful login, user info is fetched so the avatar updates.
                    // Cancelling leaves the screen as it was.
                    showLoginActivity(new BaseActivity.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            requestUserInfo();
                        }

                        @Override
                        public void onLoginCancel() {

                        }
                    });
                }
                break;

            case R.id.btnLimit:
                if (App.isLogin()) {
                    startActivity(new Intent(this, LimitProgressActivity.class));
                } else {
                    showLoginActivity(new BaseActivity.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            requestUserInfo();
                        }

                        @Override
                        public void onLoginCancel() {

                        }
                    });
                }
                break;

            case R.id.btnProd:
                if (App.isLogin()) {
                    // Acts only when the button is enabled and user info is cached. A positive
                    // bind_cpb_tblid opens ProdActivity; otherwise the web binding page opens with
                    // the session id.
                    if (btnProd.isEnabled() && App.userPrefs.getUserInfo() != null) {
                        if (App.userPrefs.getUserInfo().bind_cpb_tblid > 0) {
                            startActivity(new Intent(this, ProdActivity.class));
                        } else {
                            Intent toActivity = new Intent(this, WebActivity.class);
                            toActivity.putExtra("title", "绑定操盘宝");
                            toActivity.putExtra("url", RequestInfo.BIND_PROD.getOperationType() + "?session_id=" + sessionId);
                            startActivity(toActivity);
                        }
                    }
                } else {
                    showLoginActivity(new BaseActivity.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            requestUserInfo();
                        }

                        @Override
                        public void onLoginCancel() {

                        }
                    });
                }
                break;

            case R.id.btn_login:
                showLoginActivity(new BaseActivity.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        requestUserInfo();
                    }

                    @Override
                    public void onLoginCancel() {

                    }
                });
                break;

            case R.id.btn_sign:
                // The sign-up page URL gets no session id, because the user is not logged in yet.
                Intent it = new Intent(this, WebActivity.class);
                it.putExtra("title", "注册");
                it.putExtra("url", RequestInfo.SIGNUP.getOperationType());
                startActivity(it);
                break;
        }
        store.commit();
    }

    /**
     * Read from preferences in onCreate and refreshed in onResume, so URLs built on click use the
     * latest session after a login.
     */
    String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews, and listeners can only be
        // attached once initViews has found the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_home);

        try {
            setupPush();
        } catch (Exception e) {
            AppLog.debug("bindPushService", "bindPushService error");
        }
        initViews();
        setListeners();

        final UserPrefs store = UserPrefs.getInstance(this);
        sessionId = store.getSessionId();
        needUpdateUserInfo = getIntent().getBooleanExtra("isNeedUpdateUserInfo", false);
        if (needUpdateUserInfo) {
            requestUserInfo();
        } else {
            refreshUserHead();
        }

        // Shows the cached product list right away; the fresh list requested in onResume replaces
        // it when it arrives.
        updateProductList(store.getLastShowProducts());

        // Runs the version check on a new thread so that its work stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new VersionChecking(ProductHome.this);
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        needUpdateUserInfo = intent.getBooleanExtra("isNeedUpdateUserInfo", false);
        if (needUpdateUserInfo) {
            requestUserInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        switcherGold.stop();
        switcherSilver.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionId = App.userPrefs.getSessionId();
        if (getIntent().getBooleanExtra("simulation_future", false)) {
            openSimulationFuture();
            // Clears the flag on the activity's intent, so returning from the simulation page runs
            // the normal refresh instead of opening the page again.
            getIntent().putExtra("simulation_future", false);
        } else {
            requestUserQuota();
            if (App.isLogin()) {
                TotalProfits.doRequest(this);
            }
            requestMsgNew();
            switcherGold.start();
            switcherSilver.start();
            refreshLoginState();
            requestShowProducts();
            requestTradeTime();
        }
    }
}
