/*
 * Shows one dissent record taken from the launching intent's "detail" extra, filling text views
 * with its product number, point name and reason. A switch on the record's numeric state picks the
 * status text, the correction label, its color and whether the comment block is shown. States 0, 1
 * and any unknown value show a waiting or in-process status, keep "--" in black and hide the
 * comment container. States 2 and 3 show the finished status, a red or green correction label and
 * the record's comment.
 */
package com.renvevan.qfgj.product.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.comm.DissentOrders;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.ResourceUtils;

public class DissentDetailMessageActivity extends SuperActivity {

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("异议点");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dissent_detail_message);
        
        // The extra is cast and dereferenced right away, so the caller must put a DissentDetail
        // under "detail", as DissentAdapter does when a row is tapped.
        DissentOrders.DissentDetail detail = (DissentOrders.DissentDetail) getIntent().getSerializableExtra("detail");
        ((TextView) findViewById(R.id.tv_dissent_pid)).setText(detail.pno);
        ((TextView) findViewById(R.id.tv_dissent_point)).setText(detail.point_name);
        TextView tvDissentResult = (TextView) findViewById(R.id.tv_dissent_result);
        TextView tvDissentNeedCorrect = (TextView) findViewById(R.id.tv_dissent_need_correct);
        // Black is the default color here, so only states 2 and 3 need to override it.
        tvDissentNeedCorrect.setTextColor(ResourceUtils.getColor(R.color.text_color_000000));
        TextView tvDissentPointMessage = (TextView) findViewById(R.id.tv_dissent_point_message);
        View dissent_comment_content = findViewById(R.id.dissent_comment_container);
        TextView tvDissentCommentMessage = (TextView) findViewById(R.id.tv_dissent_comment_message);
        // The switch always assigns result, but isCorrect keeps "--" for every state except 2 and
        // 3.
        String result = "", isCorrect = "--";
        switch(detail.state) {
            case 0:
                result = ResourceUtils.getString(R.string.dissent_state_wait);
                // An unfinished dissent has no comment to show, so the whole comment container is
                // removed from the layout.
                dissent_comment_content.setVisibility(View.GONE);
                break;
            case 1:
                result = ResourceUtils.getString(R.string.dissent_state_process);
                dissent_comment_content.setVisibility(View.GONE);
                break;
            case 2:
                result = ResourceUtils.getString(R.string.dissent_state_finish);
                isCorrect = ResourceUtils.getString(R.string.dissent_state_correct_n);
                tvDissentNeedCorrect.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
                tvDissentCommentMessage.setText(detail.comment);
                break;
            case 3:
                result = ResourceUtils.getString(R.string.dissent_state_finish);
                isCorrect = ResourceUtils.getString(R.string.dissent_state_correct_y);
                tvDissentNeedCorrect.setTextColor(ResourceUtils.getColor(R.color.profit_loss_green));
                tvDissentCommentMessage.setText(detail.comment);
                break;
            // Any state outside 0 to 3 is shown the same way as state 0.
            default:
                result = ResourceUtils.getString(R.string.dissent_state_wait);
                dissent_comment_content.setVisibility(View.GONE);
                break;
        }
        // The texts are applied after the switch, so each branch only has to choose values.
        tvDissentResult.setText(result);
        tvDissentNeedCorrect.setText(isCorrect);
        tvDissentPointMessage.setText(detail.reason);
    }
}
