/*
 * POSTs the "POST_DATA" extra to the "url" extra in a full-window WebView with a centered progress
 * bar, then reports the payment outcome to the launching activity. Success is signalled in one of
 * two ways. Either the page's JavaScript calls thailandCachCardSuccess, which sets result 14 and
 * finishes, or back is pressed while the loaded URL contains "molSuccess.do". The cancel and
 * CloseWin callbacks finish without setting a result themselves. Bridge callbacks arrive on a
 * WebView thread and are posted to a main-thread Handler before they touch the activity.
 */
package com.galvabex.android.sdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvabex.android.sdk.Constant;
import com.galvabex.android.sdk.PassportLog;
import com.galvabex.android.sdk.android.ShowFullorNormalUtils;

import org.apache.http.util.EncodingUtils;

public class PayMolWebView extends Activity {

	private final static String TAG = "PayMolWebView";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String show = intent.getStringExtra("show");
		
		ShowFullorNormalUtils.setShow(show, this);

		RelativeLayout layout = new RelativeLayout(this);
		WebView webView = new WebView(this);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// No action check is made, so the down and up events of one press both reach here
				// and each sets the same result.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (v instanceof WebView) {
						WebView w = (WebView) v;
						PassportLog.debug(TAG, "url:" + w.getUrl());
						if (w.getUrl() != null && w.getUrl().indexOf("molSuccess.do") > 0) {
							PayMolWebView.this.setResult(14, new Intent());
						}
					}
				}
				// The event is not consumed, so default back handling still runs, and any result
				// set above is what the caller receives.
				return false;
			}
		});
		
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		RelativeLayout.LayoutParams pb_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pb_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(pb_params);
		
		webView.setWebViewClient(new PassportWebViewClient(progressBar));
		webView.setWebChromeClient(new PassportChromeClient());
		
		//添加webview
		layout.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		//添加进度条
		layout.addView(progressBar);
		
		setContentView(layout);

		String sc = intent.getStringExtra(Constant.SCREEN_ORIENTATION);
		// A missing or empty extra means landscape; an unrecognised value is logged and the
		// orientation is left unchanged.
		if (!TextUtils.isEmpty(sc)) {
			if (Constant.SCREEN_LANDSCAPE.equalsIgnoreCase(sc)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (Constant.SCREEN_PORTRAIT.equalsIgnoreCase(sc)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				PassportLog.error(TAG, "暂不支持.");
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		String url = intent.getStringExtra("url");
		String data = intent.getStringExtra("POST_DATA");
		if (TextUtils.isEmpty(url)) {
			PassportLog.error(TAG, "The url is empty.");
		} else {
			// Sends the extra as a POST body, where the other screens issue a plain load.
			webView.postUrl(url, EncodingUtils.getBytes(data,"BASE64"));
		}

		final Handler handler = new Handler();
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void thailandCachCardSuccess(String res) {
				// pay success
				handler.post(new Runnable() {
					public void run() {
						// The result is set before finish so it is the one delivered to the
						// caller.
						PayMolWebView.this.setResult(14, new Intent());
						PayMolWebView.this.finish();
					}
				});
			}

			@JavascriptInterface
			public void thailandCachCardCancel(String res) {
				// pay cancel
				handler.post(new Runnable() {
					public void run() {
						PayMolWebView.this.finish();
					}
				});
			}

			@JavascriptInterface
			public void CloseWin() {
				handler.post(new Runnable() {
					public void run() {
						PayMolWebView.this.finish();
					}
				});
			}
		}, Constant.INVOKE_METHOD);
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PassportLog.debug(TAG, "requestCode:" + requestCode);
		PassportLog.debug(TAG, "resultCode:" + resultCode);
		// Forwards the launched activity's result code and data unchanged as this activity's
		// result, then closes.
		setResult(resultCode, data);
		finish();
	}
}
