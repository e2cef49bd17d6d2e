/*
 * Shows a page in a WebView, loading the address from the "URL" intent extra under the title from
 * the "name" extra. It also marks a message as read when a "messageid" extra is given. The
 * WebViewClient and MyWebChromeClient share the isError flag: error callbacks and error-like page
 * titles set it and swap the page for the not_found layout, and onPageFinished shows the page
 * again only when the flag is clear, then resets it. The back key walks back through the WebView
 * history before leaving the screen.
 */
package com.welranex.financepay.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AgreementActivity extends BaseActivity {

	private WebView web_agreement;
	private ProgressBar mProgressBar;
	private MyWebChromeClient chromeClient;
	private String URL;
	private RelativeLayout not_found;
	private LinearLayout ll_web;
	/**
	 * Read from preferences in onCreate before initViews runs, because httpsetMessageRead sends
	 * it.
	 */
	private String tokenId = "";
	/**
	 * Set by any error callback or an error-like title; cleared at the end of each onPageFinished.
	 */
	private boolean isError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_agreement);
		setTitle(getIntent().getStringExtra("name"));
		tokenId = PreferencesUtils.getInstance(AgreementActivity.this).get("tokenId");
		showBackImage(true);
		initViews();

	}

	public void initViews() {
		web_agreement = (WebView) findViewById(R.id.web_agreement);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_web_address1);
		not_found = (RelativeLayout) findViewById(R.id.not_found);
		ll_web = (LinearLayout) findViewById(R.id.ll_web);

		web_agreement.setVerticalScrollBarEnabled(false);
		web_agreement.getSettings().setJavaScriptEnabled(true);
		web_agreement.getSettings().setAllowFileAccess(false);
		web_agreement.getSettings().setAllowFileAccessFromFileURLs(false);
		web_agreement.getSettings().setAllowUniversalAccessFromFileURLs(false);
		web_agreement.getSettings().setBlockNetworkImage(false);
		// 禁止出现accessibility用的Accessibility
		web_agreement.removeJavascriptInterface("searchBoxJavaBridge_");
		web_agreement.removeJavascriptInterface("accessibility");
		web_agreement.removeJavascriptInterface("accessibilityTraversal");
		web_agreement.getSettings().setDomStorageEnabled(true);
		web_agreement.getSettings().setSavePassword(false);
		URL = getIntent().getStringExtra("URL");
		// Local file pages load with JavaScript off; any other address runs with JavaScript on and
		// bypasses the cache.
		if (URL.startsWith("file://")) {
			web_agreement.getSettings().setJavaScriptEnabled(false);
		} else {
			web_agreement.getSettings().setJavaScriptEnabled(true);
			web_agreement.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("messageid"))) {
			httpsetMessageRead(getIntent().getStringExtra("messageid").toString());
		}
		web_agreement.getSettings().setBuiltInZoomControls(false);
		web_agreement.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_agreement.getSettings().setLoadWithOverviewMode(true);
		web_agreement.getSettings().setSupportZoom(true);
		web_agreement.getSettings().setBuiltInZoomControls(true);
		// API level 11 is the lowest level that has setDisplayZoomControls, so the pinch-zoom
		// buttons are hidden only there and above.
		if (Build.VERSION.SDK_INT >= 11) {
			web_agreement.getSettings().setDisplayZoomControls(false);
		}

		chromeClient = new MyWebChromeClient();
		web_agreement.setWebChromeClient(chromeClient);
		web_agreement.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				Log.d("url", "" + url);
				Log.d("URL", "" + URL);
				// Defines and then runs a script that narrows each image wider than the page body
				// to the body's width, so wide images do not scroll sideways.
				view.loadUrl("javascript:function ResizeImages() {" + "var myimg,oldwidth;" + "var maxwidth = document.body.clientWidth;" +
						"for(i=0;i <document.images.length;i++){" + "myimg = document.images[i];" + "if(myimg.width > maxwidth){" + "oldwidth = myimg.width;" + "myimg.width = maxwidth;" + "}" + "}" + "}");
				view.loadUrl("javascript:ResizeImages();");
				// An error seen during this load keeps not_found visible; the reset that follows
				// lets the next load start clean.
				if (isError == false) {
					not_found.setVisibility(View.GONE);
					ll_web.setVisibility(View.VISIBLE);
				}
				isError = false;
				finalizeLoadingDialog();

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isError = true;
				ll_web.setVisibility(View.GONE);
				not_found.setVisibility(View.VISIBLE);
			}

			@TargetApi(23)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Redirect to deprecated method, so you can use it in all SDK
				// versions
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				isError = true;
				Log.d("req.getUrl()", "" + request.getUrl());

				Log.d("URL", "" + URL);
				if (request.getUrl().toString().equals(URL)) {
					ll_web.setVisibility(View.GONE);
					not_found.setVisibility(View.VISIBLE);
				}
			}
		});
		web_agreement.loadUrl(URL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For this one page title the back key closes the screen at once and skips the WebView
			// history.
			if ("江苏高速服务网点".equals(getIntent().getStringExtra("name"))) {
				finish();
			} else {
				if (web_agreement.canGoBack()) {
					web_agreement.goBack(); // goBack()表示返回WebView的上一页面
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks the message as read with type "U" using the stored uCode and tokenId; both the success
	 * and the failure result are left to the JsonHandler defaults.
	 */
	private void httpsetMessageRead(String messageid) {
		String uCode = PreferencesUtils.getInstance(AgreementActivity.this).get("uCode");
		RequestParams params = new RequestParams();
		params.put("id", messageid);
		params.put("uCode", uCode);
		params.put("type", "U");
		params.put("tokenId", tokenId);
		HttpUtil.post("https://m.payservice.example/zpay/mobile/free/setMessageState.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);

			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);

			}
		});
	}

	/**
	 * Drives the progress bar and watches page titles for error pages.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			mProgressBar.setProgress(newProgress);
			// The bar is hidden once loading reaches 100 and is never shown again by this class.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d("title", title);
			// A title with 404, 500, error or Error is treated as a failed load: loading stops,
			// isError is set and not_found replaces the page.
			if (title.contains("404") || title.contains("500") || title.contains("error") || title.contains("Error")) {
				view.stopLoading();
				Log.d("title", title);
				isError = true;
				ll_web.setVisibility(View.GONE);
				not_found.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is hidden before the shared preferences helper is released.
		web_agreement.setVisibility(View.GONE);
		PreferencesUtils.getInstance(AgreementActivity.this).realease();
	}
}
