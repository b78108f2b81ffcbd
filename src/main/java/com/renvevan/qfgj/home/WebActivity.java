/*
 * Shows a web page in a WebView and reacts to callbacks the page makes through a JavaScript object
 * registered as "jsListener". initBar reads the title, URL and source page from the launching
 * intent, and onCreate builds the view and calls initWebView to configure and load it. The url
 * field is shared by every handler. For the bind and futures-simulation pages it is rewritten with
 * the session id before loading, and later equality checks compare against that extended form. The
 * bridge's onFinish routes on url plus the reported type and result: it may open the lock login
 * screen, show a bind result dialog, switch to the futures product, open a trade detail screen or
 * close the page.
 */
package com.renvevan.qfgj.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.login.LockLoginActivity;
import com.renvevan.qfgj.mode.product.comm.CheckTradeDetail;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.future.activity.FutureActivity;
import com.renvevan.qfgj.product.stock.activity.TradeDetailActivity;

import unnamed.AppConstants;
import unnamed.DataInitializer;
import unnamed.AppLog;
import unnamed.ResourceUtils;

public class WebActivity extends SuperActivity {
    private static final String Tag = "WebActivity";

    private WebView webView;

    private String title;

    private String url;

    /**
     * Last URL intercepted by shouldOverrideUrlLoading; it stays null until the page follows a
     * link, and only onBackPressed reads it.
     */
    private String currentUrl;

    /**
     * Holds whichever dialog was shown last, so its positive listener can dismiss it through this
     * field.
     */
    private CAlertDialog alertDialog;

    // 返回按钮动作
    private void exit() {
        returnToHome(false);
    }

    /**
     * Value of the "from" extra; after binding, ProductHome is started only when this is null or
     * empty.
     */
    private String fromPage;

    /**
     * CookieManager is a process-wide singleton, so this removes cookies for every WebView in the
     * app, not just this page.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Confirming this dialog returns home with isNeedUpdateUserInfo set to true, so the home
     * screen is asked to refresh user data after a bind.
     */
    private void showSuccessDialog(String message) {
        alertDialog = new CAlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_text)
                .setMessage(message)
                .setDrawableLeft(R.drawable.alert_success)
                .setButtonPositiveText("\u786e \u5b9a")
                .create();
        alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
            @Override
            public void onPositive() {
                alertDialog.dismiss();
                returnToHome(true);
            }
        });
        alertDialog.show();
        alertDialog.setIconId(0);
    }

    /**
     * Only the bind page can start ProductHome; every other page just finishes. For example, with
     * a session id of abc the url must equal the bind operation type plus "?session_id=abc", which
     * is the form initWebView writes.
     */
    private void returnToHome(boolean isNeedUpdateUserInfo) {
        if (url.equals(RequestInfo.BIND_PROD.getOperationType() + "?session_id=" + App.userPrefs.getSessionId())) {
            if (TextUtils.isEmpty(fromPage)) {
                Intent intent = new Intent(this, ProductHome.class);
                intent.putExtra("isNeedUpdateUserInfo", isNeedUpdateUserInfo);
                startActivity(intent);
            } else {
                if (fromPage.equals("AccountCenter")) {
                }
            }
        }
        finish();
    }

    private void initWebView() {
        // Lets the page take focus when touched, so its inputs can receive keyboard input.
        webView.requestFocusFromTouch();

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Cookies are cleared only for customer service pages and only when App.keepsCookies() is
        // false, before the first load.
        if (url.contains(RequestInfo.CUSTOM_SERVICE.getOperationType()) && !App.keepsCookies()) {
            AppLog.debug("ccc", "ccc clearCookies");
            //清除网页访问留下的cookie
            clearCookies(this);
        }
        // Page scripts call jsListener.onFinish(type, result, json). Such calls arrive on a
        // WebView worker thread, which is why dialog work below is posted with runOnUiThread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onFinish(String type, String result, String json) {
                // Checked before any page-specific branch, so any page reporting goHome with Y
                // clears the task and relaunches the lock login screen.
                if (type.equals("goHome") && result.equals("Y")) {
                    Intent intent = new Intent(WebActivity.this, LockLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (url.equals(RequestInfo.BIND_PROD.getOperationType() + "?session_id=" + App.userPrefs.getSessionId())) {
                    if (result.equals("Y")) {
                        //弹出绑定成功对话框
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSuccessDialog(ResourceUtils.getString(R.string.register_bind_success));
                            }
                        });
                    } else {
                        // On a failed bind, the json is parsed into BaseRes on the bridge thread
                        // and its error_msg is shown. The variable is final so the runnable can
                        // capture it.
                        final BaseRes r = new Gson().fromJson(json, BaseRes.class);
                        //弹出绑定失败对话框
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFailDialog(r.error_msg);
                            }
                        });
                    }
                } else if (url.equals(RequestInfo.FUTURES_SIMULATION.getOperationType() + "?session_id=" + App.userPrefs.getSessionId())) {
                    // Only applySPIFQualification with Y acts here. It stores productTypes[1] in
                    // both the preferences and App before opening FutureActivity.
                    if (result.equals("Y") && type.equals("applySPIFQualification")) {
                        Intent intent = new Intent();
                        App.userPrefs.setProductType(AppConstants.productTypes[1]);
                        App.setProductType(AppConstants.productTypes[1]);
                        intent.setClass(WebActivity.this, FutureActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (url.contains(RequestInfo.PROD_URL.getOperationType())) {
                    // Here the result only has to end with Y, whereas the other branches compare
                    // it exactly.
                    if (result.endsWith("Y") && type.equals("cpb")) {
                        finish();
                    } else if (result.endsWith("Y") && type.equals("accountDetail")) {
                        // p_type picks the detail screen. For example, "au" opens the auag
                        // TradeDetailActivity, stores "au" as the product type and passes p_id. An
                        // unknown p_type is logged and nothing starts, and the web page stays open
                        // either way.
                        CheckTradeDetail r = new Gson().fromJson(json, CheckTradeDetail.class);
                        Intent intent = new Intent();
                        if (r.p_type.equals("stock")) {
                            intent.setClass(WebActivity.this, TradeDetailActivity.class);
                        } else if (r.p_type.equals("spif")) {
                            intent.setClass(WebActivity.this, com.renvevan.qfgj.product.future.activity.TradeDetailActivity.class);
                        } else if (r.p_type.equals("au")
                                || r.p_type.equals("ag")) {
                            intent.setClass(WebActivity.this, com.renvevan.qfgj.product.auag.activity.TradeDetailActivity.class);
                            App.userPrefs.setProductType(r.p_type);
                        } else if (r.p_type.equals("stf")) {
                            intent.setClass(WebActivity.this, com.renvevan.qfgj.product.sfundb.activity.TradeDetailActivity.class);
                        } else {
                            AppLog.error(Tag, "unkown p_type = " + r.p_type);
                            intent = null;
                        }
                        if (intent != null) {
                            App.userPrefs.setProductType(r.p_type);
                            intent.putExtra("p_id", r.p_id);
                            startActivity(intent);
                        }
                    }
                } else if (url.contains(RequestInfo.SIGNUP.getOperationType())) {
                    if (type.equals("finish") && result.equals("Y")) {
                        AppLog.error(Tag, "finish");
                        finish();
                    }
                } else if (url.contains(RequestInfo.CUSTOM_FEEDBACK.getOperationType())) {
                    // Feedback and the next page close on a fixed type string; result is not
                    // checked.
                    if (type.equals("android//yhfk_backhome")) {
                        AppLog.error(Tag, "finish");
                        finish();
                    }
                } else if (url.contains(RequestInfo.QQTD_URL.getOperationType())) {
                    if (type.equals("android//qqtd_backhome")) {
                        AppLog.error(Tag, "finish");
                        finish();
                    }
                }
                // Runs after every branch, so each bridge call is logged whatever it triggered.
                AppLog.error(Tag, "type=" + type);
                AppLog.error(Tag, "result=" + result);
                AppLog.error(Tag, "json=" + json);
            }
        }, "jsListener");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                AppLog.info(Tag, loadUrl);
                currentUrl = loadUrl;
                view.loadUrl(loadUrl);

                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    System.out.println("progress-->" + newProgress);
                    // The wait dialog is hidden once loading reaches 100. Exceptions are caught so
                    // the call to super still runs.
                    if (newProgress == 100) {
                        hideWaitDialog(null);
                        if (webView != null && webView.getUrl() != null) {
                            AppLog.info(Tag, webView.getUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // Only an exact match on the bind or futures-simulation URL gets the session id. The url
        // field itself is overwritten, which returnToHome and onFinish rely on when they compare.
        if (url.equals(RequestInfo.BIND_PROD.getOperationType())
                || url.equals(RequestInfo.FUTURES_SIMULATION.getOperationType())) {
            url = url + "?session_id=" + App.userPrefs.getSessionId();
            webView.loadUrl(url);
            AppLog.error(Tag, "url=" + url);
        } else {
            webView.loadUrl(url);
            AppLog.error(Tag, "url=" + url);
        }
    }

    /**
     * Confirming this dialog goes through exit, so it returns home without asking for a user info
     * refresh.
     */
    private void showFailDialog(String message) {
        alertDialog = new CAlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_text)
                .setMessage(message)
                .setDrawableLeft(R.drawable.alert_fail)
                .setButtonPositiveText("\u786e \u5b9a")
                .create();
        alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
            @Override
            public void onPositive() {
                alertDialog.dismiss();
                exit();
            }
        });
        alertDialog.show();
        alertDialog.setIconId(0);
    }

    @Override
    protected void initBar() {
        super.initBar();
        // These extras are read before the page loads. The url extra must be present, because
        // initWebView and the other handlers call methods on url.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        fromPage = getIntent().getStringExtra("from");
        getTitleBar().setTitle(title);
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored on customer service pages and after navigating to the live chat
        // host. Otherwise it first walks the WebView history and leaves only when none is left.
        if (url.contains(RequestInfo.CUSTOM_SERVICE.getOperationType())
                || (currentUrl != null && currentUrl.contains("live800.com"))) {
            // 客服页面不响应返回键
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // 网页背景透明
        webView = (WebView) findViewById(R.id.webView);
        // A color of 0 is fully transparent, so the layout behind shows through the page.
        webView.setBackgroundColor(0); //设置背景色
        if (webView.getBackground() != null)
            webView.getBackground().setAlpha(0); //设置填充透明度 范围：0-255
        initWebView();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // The title bar's back button leaves the page directly, skipping the WebView history that
        // the hardware back key walks.
        exit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving a message detail page reinitialises DataInitializer with the application
        // context.
        if (url.contains(RequestInfo.H5_MESSAGE_DETAIL.getOperationType())) {
            DataInitializer.init(getApplicationContext());
        }
    }
}
