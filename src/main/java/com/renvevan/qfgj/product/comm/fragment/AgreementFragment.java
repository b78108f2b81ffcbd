/*
 * Shows one agreement or article: the title comes from the fragment arguments, and the body is
 * fetched from the server and rendered as HTML in a WebView. onAttach reads the arguments and
 * starts one of two requests. It fetches the detail by article_id, or fetches article content when
 * serialized articleContentParams are given. onViewCreated then binds the title, the WebView and
 * the confirm button. onResponse turns either reply into HTML and loads it. When the fragment is
 * shown again it reloads only if article_id in the arguments has changed, and the confirm button
 * asks the fragment callback to switch to switch_id.
 */
package com.renvevan.qfgj.product.comm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.mode.product.comm.AgreementDetail;
import com.renvevan.qfgj.mode.product.comm.GetArticleContent;
import com.renvevan.qfgj.product.SuperActivity;

import java.io.Serializable;

import unnamed.AppLog;
import unnamed.ResourceUtils;

/**
 * 协议详情页面
 */
public class AgreementFragment extends FragmentBase implements View.OnClickListener {

	private TextView titleView;
	private WebView contentWebView;

	private String articleName;
	/**
	 * Cached from the arguments; onHiddenChanged compares the current article_id argument against
	 * this value to decide whether the content must be fetched again.
	 */
	private int articleId;

	/**
	 * 点击确认按钮后切换到的tab id
	 */
	private int switchId;

	public AgreementFragment() {
		super();
	}

	public AgreementFragment(int layoutResId) {
		super(layoutResId);
	}

	/**
	 * 请求协议详情
	 */
	private void loadAgreementDetail(int article_id) {
		AgreementDetail.Params params = new AgreementDetail.Params();
		params.id = article_id;
		AgreementDetail.doRequest(params, this);
		// The wait dialog opened here is closed in onResponse, and also when the WebView reports
		// full progress.
		showWaitDialog(null);
	}

	/**
	 * Runs from onViewCreated, after onAttach has already read articleName, so the title can be
	 * set at once.
	 */
	private void bindViews(View root) {
		titleView = (TextView) root.findViewById(R.id.agreement_title);
		titleView.setText(articleName);
		contentWebView = (WebView) root.findViewById(R.id.agreement_content);
		/** 设置背景透明 */
		contentWebView.setBackgroundColor(0);
		// setBackgroundColor(0) makes the color transparent; the background drawable, when there
		// is one, is also set to alpha 0 so the layout behind shows through.
		if (contentWebView.getBackground() != null) {
			contentWebView.getBackground().setAlpha(0);
		}

		// The confirm button is handled by onClick, which reports switchId to the fragment
		// callback.
		root.findViewById(R.id.agreement_confirm_btn).setOnClickListener(this);
		initWebView();
	}

	/**
	 * 请求详情
	 * 
	 * @param params
	 */
	private void loadArticleContent(GetArticleContent.Params params) {
		// Used instead of the detail request when the caller passed ready-made GetArticleContent
		// parameters; the reply arrives in onResponse under P_ARTICLE_CONTENT.
		GetArticleContent.doRequest(params, this);
		showWaitDialog(null);
	}

	private void initWebView() {
		contentWebView.requestFocusFromTouch();
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF -8");
		contentWebView.getSettings().setBuiltInZoomControls(false);
		contentWebView.getSettings().setLoadsImagesAutomatically(true);
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLog.debug("AgreementFragment", url);
				view.loadUrl(url);
				return true;
			}
		});

		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				System.out.println("progress-->" + newProgress);
				// At 100 the page has finished loading, so the wait dialog is closed here as well
				// as in onResponse.
				if (newProgress == 100) {
					hideWaitDialog(null);
					AppLog.debug("AgreementFragment", AgreementFragment.this.contentWebView.getUrl());
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
	}

	@Override
	public void onResponse(String operationType, BaseRes result, String tag) {
		// Both reply types are handled the same way: close the wait dialog, then, on a success
		// code, convert the content to HTML and load it with a null base URL. On any other
		// error_code the WebView keeps what it showed before.
		if (RequestInfo.PROTOCOL_CONTENT.getOperationType().equals(operationType)) {
			hideWaitDialog(null);
			AgreementDetail detail = (AgreementDetail) result;
			if (detail.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				String customHtml = ResourceUtils.toHtml(detail.content);
				AppLog.error("AgreementFragment", "customHtml=" + customHtml);
				contentWebView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
			}
		} else if (RequestInfo.P_ARTICLE_CONTENT.getOperationType().equals(operationType)) {
			hideWaitDialog(null);
			GetArticleContent articleContent = (GetArticleContent) result;
			if (articleContent.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				String customHtml = ResourceUtils.toHtml(articleContent.content);
				AppLog.error("AgreementFragment", "customHtml=" + customHtml);
				contentWebView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The arguments must be set before attach, because getArguments() is used without a null
		// check; int keys that are missing read as 0.
		super.onAttach(activity);
		((SuperActivity) activity).getTitleBar().setTitle("协议详情");
		this.articleId = getArguments().getInt("article_id");
		this.articleName = getArguments().getString("article_name");
		this.switchId = getArguments().getInt("switch_id");
		// A non-null articleContentParams selects the article-content request; otherwise the
		// agreement detail is fetched by article_id.
		Serializable serializable = getArguments().getSerializable("articleContentParams");
		if (serializable == null) {
			loadAgreementDetail(articleId);
		} else {
			loadArticleContent((GetArticleContent.Params)serializable);
		}
	}

	@Override
	public void onClick(View v) {
		// switchId is 0 when the arguments had no switch_id; nothing happens when no fragment
		// callback is set.
		if (getFragmentCallback() != null) {
			getFragmentCallback().onFragmentChange(switchId, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_agreement, null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only a changed article_id triggers a reload, so showing the same agreement again keeps
		// the page already loaded.
		if (!hidden) {
			((SuperActivity) getActivity()).getTitleBar().setTitle("协议详情");
			int article_id = getArguments().getInt("article_id");
			if (article_id != articleId) {
				articleId = article_id;
				articleName = getArguments().getString("article_name");
				this.titleView.setText(articleName);
				// Blanks the WebView so the previous agreement does not stay visible while the new
				// one loads.
				contentWebView.loadData("<html><body></body></html>", "text/html", "UTF-8");
				this.switchId = getArguments().getInt("switch_id");
				Serializable serializable = getArguments().getSerializable("articleContentParams");
				if (serializable == null) {
					loadAgreementDetail(articleId);
				} else {
					loadArticleContent((GetArticleContent.Params)serializable);
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}
}
