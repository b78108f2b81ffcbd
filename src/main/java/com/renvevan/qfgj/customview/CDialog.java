/*
 * A dialog whose title, message, button labels, image and listener are stored through setters and
 * applied to its views when it is created and each time it is shown. onCreate sets the button
 * texts, picks the single or double button row from single, then calls reset. show calls reset
 * again and widens the window to the display width. reset fills the message from, in rising
 * priority, msg, the HTML builder and the spannable, with spt appended between the last two.
 */
package com.renvevan.qfgj.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;

/**
 * 
 * 
 * 自定义对话框
 * 
 */

public class CDialog extends Dialog implements android.view.View.OnClickListener {

	private String title;
	private String msg;
	public TextView dialogText2;
	private TextView dialogText1;
	private String imgAboveTxt;
	private TextView dialog_img_above;// 图片上方文字
	private Context context;// 上下文环境
	private boolean single = false;// 是否单个按钮，默认为false
	private TextView dialogBtnOk;// 多个按钮下的右侧按钮
	private TextView dialogBtnCancel;// 多个按钮下的左侧按钮
	private ClickDialog clickDialog;// 点击事件监听
	private FrameLayout dialogDouble;// 展示两个按钮控件
	private TextView dialogSingle;// 展示单个按钮控件
	private String cancelBtnTxt;
	private String okBtnTxt;
	private SpannableString spt;
	private boolean imgDisplay = false;// 展示图片内容，false不展示，true展示
	private int imgResource;
	private ImageView dialogImg;
	private StringBuilder stringBuilder = null;
	private boolean dialogAboveVisible = false;
	private SpannableString spannable;
	
	public void setStringBuilder(StringBuilder stringBuilder) {
		this.stringBuilder = stringBuilder;
	}

	public CDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	public CDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Read in reset; when true, the text above the image is forced visible even if imgDisplay is
	 * false.
	 */
	public void textAboveVisible(boolean flag) {
		this.dialogAboveVisible = flag;
	}

	public void forNewDialog() {
		dialog_img_above.setVisibility(View.VISIBLE);
		dialog_img_above.setGravity(Gravity.CENTER);

		showInCenter();
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置对话框内容-消息
	 * 
	 * @param msg
	 */
	public void setMsg(String msg) {
		// Updates the view at once when it exists; otherwise the text is only stored and applied
		// by reset.
		this.msg = msg;
		if (dialogText2 != null) {
			dialogText2.setText(msg);
		}
	}

	public String getImgAboveTxt() {
		return imgAboveTxt;
	}

	public void setImgAboveTxt(String imgAboveTxt) {
		this.imgAboveTxt = imgAboveTxt;
	}

	public void setVisible(boolean visible) {
	}

	/**
	 * 设置取消按钮显示文字的方法
	 * 
	 * @param cancelTxt
	 */
	public void setBtnCancelTxt(String cancelTxt) {
		this.cancelBtnTxt = cancelTxt;
	}

	/**
	 * 设置确定按钮的文字显示的方法
	 * 
	 * @param okTxt
	 */
	public void setBtnOkTxt(String okTxt) {
		this.okBtnTxt = okTxt;
	}

	/**
	 * 设置按钮点击
	 * 
	 * @param clickDialog
	 */
	public void setClickDialogListener(ClickDialog clickDialog) {
		this.clickDialog = clickDialog;
	}

	/**
	 * 按钮点击事件接口
	 * 
	 *
	 */

	public interface ClickDialog {

		public void OkClick();

		public void CancelClick();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogSingle.setOnClickListener(this);
		dialogImg.setImageResource(imgResource);
		dialog_img_above.setText(imgAboveTxt);
		// 取消按钮 自定义
		dialogBtnCancel.setText(cancelBtnTxt);
		// 确认按钮 自定义
		dialogBtnOk.setText(okBtnTxt);
		// 单个按钮
		dialogSingle.setText(okBtnTxt);

		// When single is true the two-button row is hidden; when false the single button is
		// hidden.
		if (!single) {
			dialogSingle.setVisibility(View.GONE);// 单按钮隐藏
		} else {
			dialogDouble.setVisibility(View.GONE);// 双按钮隐藏
		}

		// Runs here so the title, the message and image visibility are set on first creation,
		// before show adjusts the window.
		reset();// 重置信息

	}

	public void reset() {
		// 设置dialog标题
		
		dialogText1.setText(title);
		// 设置dialog消息
		if (stringBuilder != null) {

			// When set, the builder takes precedence over msg and is rendered as HTML.
			dialogText2.setText(Html.fromHtml(stringBuilder.toString()));

		} else {
			dialogText2.setText(msg);
		}
		
		if (spt != null) {
			dialogText2.append(spt);
			// LinkMovementMethod lets clickable spans inside the appended text respond to taps.
			dialogText2.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		// A spannable set by setMsgSpan replaces all the text above, including anything appended
		// from spt.
		if (spannable != null) {
			dialogText2.setText(spannable);
		}
		

		if (!imgDisplay) {
			// 图片上方文字，默认隐藏
			dialog_img_above.setVisibility(View.GONE);
			// 图片，默认隐藏
			dialogImg.setVisibility(View.GONE);
			// 消息内容相关设置
			dialogText2.setPadding(0, 10, 0, 0);
		} else {
			dialog_img_above.setPadding(0, 10, 0, 0);
			dialogImg.setPadding(0, 20, 0, 20);

		}

		// Runs after the image branch, so with this flag set the text above the image is shown and
		// centered even when imgDisplay is false, and the message is centered as well.
		if (dialogAboveVisible) {
			forNewDialog();
		}

	}

	public void append(SpannableString spt) {

		// Only stored and used at the next reset; a second call replaces the previous text rather
		// than adding to it.
		this.spt = spt;

	}

	/**
	 * super.show() runs first so the dialog is created before reset updates its views. The context
	 * must be an Activity, or the cast throws ClassCastException.
	 */
	@Override
	public void show() {
		super.show();
		reset();// 重置消息内容
		// 获取屏幕宽度
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = d.getWidth();
		getWindow().setAttributes(lp);
	}

	/**
	 * 消息文字居中
	 */
	public void showInCenter() {
		dialogText2.setGravity(Gravity.CENTER);
	}

	public int getImgResource() {
		return imgResource;
	}

	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}

	public void setImgDisplay(boolean imgDisplay) {
		this.imgDisplay = imgDisplay;
	}

	/**
	 * 设置spanable消息
	 * 
	 * @param spannable
	 */
	public void setMsgSpan(SpannableString spannable) {
		this.spannable = spannable;
	}

}
