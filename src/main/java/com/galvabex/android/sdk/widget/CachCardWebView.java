/*
 * Shows the page named by the "url" extra in a full-window WebView with a centered progress bar,
 * and lets the page's JavaScript decide how the activity ends. Three bridge methods are called on
 * a WebView thread and post their work to a main-thread Handler. One acts like the back key, one
 * closes with result 14, and one sets the static disableKeyBack flag. The back key and the toGAME
 * call both go through onClickGoBack, which steps back in history or finishes with result 14 once
 * history is empty, and does nothing while the flag is set.
 */
package com.galvabex.android.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvabex.android.sdk.Constant;
import com.galvabex.android.sdk.PassportLog;
import com.galvabex.android.sdk.android.AndroidHelper;

public class CachCardWebView extends Activity {

	private static final String TAG = "CachCardWebView";
	private static WebView webView ;
	/**
	 * Static, so it outlives an instance of this activity, which is why onCreate resets it.
	 */
	private static boolean disableKeyBack = false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		String show = intent.getStringExtra("show");
		if (show != null && "full".equals(show)) {
			AndroidHelper.setFullScreen(this);
		} else {
			AndroidHelper.hideTitleBar(this);
		}
		
		RelativeLayout layout = new RelativeLayout(this);
		webView = new WebView(this);
		disableKeyBack = false;
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking ACTION_DOWN makes one press act once, because the up event of the same
				// press is ignored.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					onClickGoBack();
				}
				// Returning false leaves the event unconsumed, so default key handling still runs
				// after onClickGoBack.
				return false;
			}
		});
		
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// The key listener above only receives keys while the WebView has focus, so a
					// touch takes focus here.
					v.requestFocusFromTouch();
					break;
				}
				return false;
			}
		});
		
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		RelativeLayout.LayoutParams pb_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pb_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(pb_params);
		
		// The bar is handed to the client and added after the WebView, so it draws centered on top
		// of the page.
		webView.setWebViewClient(new PassportWebViewClient(progressBar));
		webView.setWebChromeClient(new PassportChromeClient());
		
		//添加webview
		layout.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		//添加进度条
		layout.addView(progressBar);
		
		setContentView(layout);
		
		
		String url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			PassportLog.error(TAG, "The url is empty.");
		} else {
			webView.loadUrl(url);
		}
		// Created on the main thread, so posted runnables run there; the bridge methods below are
		// called on a WebView thread.
		final Handler handler = new Handler();
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void com_rodcell_toGAME() {
				PassportLog.debug(TAG, "toGAME(1)");
				handler.post(new Runnable() {
					public void run() {
						PassportLog.debug(TAG, "toGAME(2)");
						onClickGoBack();
					}
				});
			}
			@JavascriptInterface
			public void com_rodcell_toClose() {
				PassportLog.debug(TAG, "toClose(1)");
				handler.post(new Runnable() {
					public void run() {
						PassportLog.debug(TAG, "toClose(2)");
						// Closes with result 14 whatever disableKeyBack holds.
						CachCardWebView.this.setResult(14, new Intent());
						CachCardWebView.this.finish();
					}
				});
			}
			@JavascriptInterface
			public void com_rodcell_disableKeyBack() {
				PassportLog.debug(TAG, "disableKeyBack(1)");
				handler.post(new Runnable() {
					public void run() {
						PassportLog.debug(TAG, "disableKeyBack(1)");
						// Once true, nothing in this class clears it until the next onCreate.
						disableKeyBack = true;
					}
				});
			}
		}, Constant.INVOKE_METHOD);
	}

	private void onClickGoBack() {
		PassportLog.debug(TAG, "url:" + webView.getUrl());
		if(!disableKeyBack) {
			// After visiting page A then B, the first call returns to A and the second finishes
			// with result 14.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				CachCardWebView.this.setResult(14, new Intent());
				CachCardWebView.this.finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PassportLog.debug(TAG,"requestCode:"+requestCode);
		PassportLog.debug(TAG,"resultCode:"+resultCode);
		// Passes the launched activity's result code and data straight through as this activity's
		// result, then closes.
		setResult(resultCode,data);
		finish();
	}
}
