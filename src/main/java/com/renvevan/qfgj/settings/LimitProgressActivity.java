/*
 * Shows how much trading quota is left for each product as a labelled progress bar. initBar loads
 * the cached product list and sends the USER_QUOTA request. initViews binds each available product
 * to one of five fixed rows by its index, recording a ProgressItem per row. netFinishOk looks rows
 * up by p_type through findItem and fills in the remaining amount and bar. A tap on a row maps its
 * view id back to a p_type and opens LimitDetailActivity. initViews iterates productStates, so it
 * relies on initBar having set that list first.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.home.LimitDetailActivity;
import com.renvevan.qfgj.mode.home.Limit;
import com.renvevan.qfgj.mode.home.ShowProducts;
import com.renvevan.qfgj.product.SuperActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.ResourceUtils;

public class LimitProgressActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Cached product list from userPrefs. Only entries whose available is "1" get a row.
     */
    private List<ShowProducts.ProductState> productStates;

    /**
     * Row containers, made visible in initViews only when an available product is placed in them.
     */
    private View stockBar;
    private View stfBar;
    private View futuresBar;
    private View goldBar;
    private View silverBar;

    private TextView stockTitle;
    private TextView stfTitle;
    private TextView futuresTitle;
    private TextView goldTitle;
    private TextView silverTitle;

    private ProgressBar stockProgress;
    private ProgressBar futuresProgress;
    private ProgressBar goldProgress;
    private ProgressBar silverProgress;
    private ProgressBar stfProgress;


    private TextView stockLimitView;
    private TextView futuresLimitView;
    private TextView goldLimitView;
    private TextView silverLimitView;
    private TextView stfLimitView;

    /**
     * Per-product limits from the latest quota response.
     */
    private Limit auLimit;
    private Limit agLimit;
    private Limit spifLimit;
    private Limit stockLimit;
    private Limit stfLimit;

    /**
     * One entry per row that is shown. findItem searches it by productType and openDetail searches
     * it by viewId.
     */
    private List<ProgressItem> items;

    private void initViews() {
        stockLimitView = (TextView) findViewById(R.id.tv_stock_limit);
        futuresLimitView = (TextView) findViewById(R.id.tv_futures_limit);
        goldLimitView = (TextView) findViewById(R.id.tv_gold_limit);
        silverLimitView = (TextView) findViewById(R.id.tv_silver_limit);
        stfLimitView = (TextView) findViewById(R.id.tv_stf_limit);

        stockProgress = (ProgressBar) findViewById(R.id.progress_stock);
        futuresProgress = (ProgressBar) findViewById(R.id.progress_futures);
        goldProgress = (ProgressBar) findViewById(R.id.progress_gold);
        silverProgress = (ProgressBar) findViewById(R.id.progress_silver);
        stfProgress = (ProgressBar) findViewById(R.id.progress_stf);

        stockBar = findViewById(R.id.bar_stock);
        stfBar = findViewById(R.id.bar_stf);
        futuresBar = findViewById(R.id.bar_futures);
        goldBar = findViewById(R.id.bar_gold);
        silverBar = findViewById(R.id.bar_silver);


        stockTitle = (TextView) findViewById(R.id.tv_stock);
        stfTitle = (TextView) findViewById(R.id.tv_stf);
        futuresTitle = (TextView) findViewById(R.id.tv_futures);
        goldTitle = (TextView) findViewById(R.id.tv_gold);
        silverTitle = (TextView) findViewById(R.id.tv_silver);

        items = new ArrayList<ProgressItem>();
        AppLog.debug("devtag", productStates.size() + "" + "");
        for (int i = 0; i < productStates.size(); i++) {
            AppLog.debug("devtag", productStates.get(i).p_type + "" + "");
            // available is compared as the string "1". Any other value leaves that row as the
            // layout defines it.
            if (productStates.get(i).available.equals("1")) {
                ProgressItem item = new ProgressItem();
                // The row is chosen by index, not by p_type. For example, an entry with index 3
                // and p_type "ag" fills the gold row with the title 沪银. An index outside 0–4
                // builds an item that is never added.
                if (productStates.get(i).index == 0) {
                    stockBar.setVisibility(View.VISIBLE);
                    stockTitle.setText(productLabel(productStates.get(i).p_type));
                    item.progressBar = stockProgress;
                    item.label = stockLimitView;
                    item.productType = productStates.get(i).p_type;
                    // The container's id is stored so that openDetail can turn a click back into
                    // this row's p_type.
                    item.viewId = stockBar.getId();
                    items.add(item);
                } else if (productStates.get(i).index == 1) {
                    stfBar.setVisibility(View.VISIBLE);
                    stfTitle.setText(productLabel(productStates.get(i).p_type));
                    item.progressBar = stfProgress;
                    item.label = stfLimitView;
                    item.productType = productStates.get(i).p_type;
                    item.viewId = stfBar.getId();
                    items.add(item);
                } else if (productStates.get(i).index == 2) {
                    futuresBar.setVisibility(View.VISIBLE);
                    futuresTitle.setText(productLabel(productStates.get(i).p_type));
                    item.progressBar = futuresProgress;
                    item.label = futuresLimitView;
                    item.productType = productStates.get(i).p_type;
                    item.viewId = futuresBar.getId();
                    items.add(item);
                } else if (productStates.get(i).index == 3) {
                    goldBar.setVisibility(View.VISIBLE);
                    goldTitle.setText(productLabel(productStates.get(i).p_type));
                    item.progressBar = goldProgress;
                    item.label = goldLimitView;
                    item.productType = productStates.get(i).p_type;
                    item.viewId = goldBar.getId();
                    items.add(item);
                } else if (productStates.get(i).index == 4) {
                    silverBar.setVisibility(View.VISIBLE);
                    silverTitle.setText(productLabel(productStates.get(i).p_type));
                    item.progressBar = silverProgress;
                    item.label = silverLimitView;
                    item.productType = productStates.get(i).p_type;
                    item.viewId = silverBar.getId();
                    items.add(item);
                }
            }
        }
    }


    private void bindClickListeners() {
        stockBar.setOnClickListener(this);
        stfBar.setOnClickListener(this);
        futuresBar.setOnClickListener(this);
        goldBar.setOnClickListener(this);
        silverBar.setOnClickListener(this);
    }

    /**
     * Returns the share still unused as a whole percent, truncated, so a full bar means nothing is
     * used. For total 300 and used 100: rest 200, 0.666…, giving 66. Total 0 gives 100. Used above
     * total gives 0.
     */
    private int calcPercent(double total, double used) {
        double percent = 0f;
        if (total == 0f) {
            return 100;
        }
        double rest = total - used;
        if (rest < 0f || used > total) {
            percent = 0f;
        } else {
            percent = rest / total;
        }
        return (int) (percent * 100);
    }

    @Override
    protected void initBar() {
        super.initBar();
        // This must be set before initViews walks it.
        productStates = App.userPrefs.getLastShowProducts();
        // The response arrives in netFinishOk under the USER_QUOTA operation type.
        requestQuota();
        getTitleBar().setTitle("点买额度");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_progress);
        initViews();
        bindClickListeners();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    public void netFinishOk(String identity, BaseRes baseRes,
                            String url) {
        super.netFinishOk(identity, baseRes, url);
        // Only the quota response is handled here. Other identities go only to super.
        if (RequestInfo.USER_QUOTA.getOperationType().equals(identity)) {
            Limit limit = (Limit) baseRes;
            auLimit = limit.au;
            agLimit = limit.ag;
            stockLimit = limit.stock;
            spifLimit = limit.spif;
            stfLimit = limit.stf;

            if (auLimit != null) {
                // The remaining count is clamped at 0 for the text. For example, total 5 and used
                // 7 shows 0, and calcPercent also gives 0.
                int canUse = auLimit.total - auLimit.used;
                if (canUse < 0)
                    canUse = 0;
                // The 【】 placeholder in the string resource is replaced with the remaining count.
                String leftStr = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", canUse + "");
                // If there is no "au" row, findItem returns a blank item whose label is null. The
                // check below then skips the update.
                ProgressItem item = findItem("au");
                if (item.label != null) {
                    item.label.setText(leftStr);
                    item.progressBar.setProgress(calcPercent(auLimit.total, auLimit.used));
                }
            }
            if (agLimit != null) {
                int canUse = agLimit.total - agLimit.used;
                if (canUse < 0)
                    canUse = 0;
                String leftStr = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", canUse + "");
                ProgressItem item = findItem("ag");
                if (item.label != null) {
                    item.label.setText(leftStr);
                    item.progressBar.setProgress(calcPercent(agLimit.total, agLimit.used));
                }
            }
            if (stockLimit != null) {
                // Stock and stf amounts go through formatPrice without the clamp used for the
                // futures rows. When used exceeds total, the text shows the negative difference
                // while the bar shows 0.
                String leftStock = ResourceUtils.getString(R.string.limit_value_stock).replace("【】", ResourceUtils.formatPrice(stockLimit.total - stockLimit.used));
                ProgressItem item = findItem("stock");
                if (item.label != null) {
                    item.label.setText(leftStock);
                    item.progressBar.setProgress(calcPercent(stockLimit.total, stockLimit.used));
                }
            }
            if (spifLimit != null) {
                int canUse = spifLimit.total - spifLimit.used;
                if (canUse < 0)
                    canUse = 0;
                String leftStr = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", canUse + "");
                ProgressItem item = findItem("spif");
                if (item.label != null) {
                    item.label.setText(leftStr);
                    item.progressBar.setProgress(calcPercent(spifLimit.total, spifLimit.used));
                }
            }
            if (stfLimit != null) {
                String leftStock = ResourceUtils.getString(R.string.limit_value_stock).replace("【】", ResourceUtils.formatPrice(stfLimit.total - stfLimit.used));
                ProgressItem item = findItem("stf");
                if (item.label != null) {
                    item.label.setText(leftStock);
                    item.progressBar.setProgress(calcPercent(stfLimit.total, stfLimit.used));
                }
            }

        }
    }

    /**
     * Linear scan. If several items share a p_type, the last one wins. When nothing matches, a
     * fresh empty item is returned instead of null, so callers test its label for null.
     */
    private ProgressItem findItem(String pType) {
        ProgressItem item = new ProgressItem();
        for (int i = 0; i < items.size(); i++) {
            if (pType.equals(items.get(i).productType)) {
                item = items.get(i);
            }
        }
        return item;
    }


    private void requestQuota() {
        // The identity passed here is the same operation type that netFinishOk compares against.
        Limit.doRequest(this, null, this, RequestInfo.USER_QUOTA.getOperationType());

    }

    @Override
    public void onClick(View v) {
        // Each row passes its own id. A row with no matching item opens nothing.
        switch (v.getId()) {
            case R.id.bar_stock:
                openDetail(R.id.bar_stock);
                break;
            case R.id.bar_futures:
                openDetail(R.id.bar_futures);
                break;
            case R.id.bar_gold:
                openDetail(R.id.bar_gold);
                break;
            case R.id.bar_silver:
                openDetail(R.id.bar_silver);
                break;
            case R.id.bar_stf:
                openDetail(R.id.bar_stf);
                break;
        }
    }

    /**
     * Finds the first item whose viewId matches the clicked row. It starts LimitDetailActivity
     * with that item's p_type in the "p_type" extra, but only for the five known types, and then
     * stops searching.
     */
    private void openDetail(int id) {
        for (int i = 0; i < items.size(); i++) {
            AppLog.debug("devtag", items.get(i).viewId + "=====>>" + id);
            if (items.get(i).viewId == id) {
                if (items.get(i).productType.equals("stock")) {
                    Intent intent = new Intent();
                    intent.setClass(LimitProgressActivity.this, LimitDetailActivity.class);
                    intent.putExtra("p_type", "stock");
                    startActivity(intent);
                } else if (items.get(i).productType.equals("au")) {
                    Intent intent = new Intent();
                    intent.setClass(LimitProgressActivity.this, LimitDetailActivity.class);
                    intent.putExtra("p_type", "au");
                    startActivity(intent);
                } else if (items.get(i).productType.equals("ag")) {
                    Intent intent = new Intent();
                    intent.setClass(LimitProgressActivity.this, LimitDetailActivity.class);
                    intent.putExtra("p_type", "ag");
                    startActivity(intent);
                } else if (items.get(i).productType.equals("spif")) {
                    Intent intent = new Intent();
                    intent.setClass(LimitProgressActivity.this, LimitDetailActivity.class);
                    intent.putExtra("p_type", "spif");
                    startActivity(intent);
                } else if (items.get(i).productType.equals("stf")) {
                    Intent intent = new Intent();
                    intent.setClass(LimitProgressActivity.this, LimitDetailActivity.class);
                    intent.putExtra("p_type", "stf");
                    startActivity(intent);
                }
                break;
            }
        }

    }

    /**
     * Maps a p_type to its display title. An unknown type gives an empty title.
     */
    private String productLabel(String productType) {
        String label = "";
        if (productType.equals("au")) {
            label = "沪金";
        } else if (productType.equals("ag")) {
            label = "沪银";
        } else if (productType.equals("stock")) {
            label = "股票";
        } else if (productType.equals("spif")) {
            label = "期指";
        } else if (productType.equals("stf")) {
            label = "分级B";
        }
        return label;
    }

    /**
     * Ties one visible row's progress bar and remaining-amount text to its product type and
     * container id.
     */
    public class ProgressItem {
        public ProgressBar progressBar;
        public TextView label;
        public String productType;
        public int viewId;
    }

}
