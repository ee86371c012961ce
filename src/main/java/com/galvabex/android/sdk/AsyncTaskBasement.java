package com.galvabex.android.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.galvabex.android.sdk.android.AndroidHelper;

/**
 * Base of the SDK's tasks: takes the service's handler, current activity and config when the task
 * is created.
 */
public abstract class AsyncTaskBasement extends AsyncTask<Object, Integer, String> {

	protected FireflyService service;
	protected Handler uiHandler;
	protected Activity mActivity;
	protected FireflyPreferences mConfig;

	protected AsyncTaskBasement(FireflyService service) {
		this.service = service;
		this.uiHandler = service.uiHandler;
		this.mActivity = service.mCurrActivity;
		this.mConfig = FireflyService.mConfig;
	}

	protected void showProgressDialog() {
		AndroidHelper.showProgressDialog(mActivity, "Loading...");
	}

	protected void dismissProgressDialog() {
		AndroidHelper.dismissProgressDialog();
	}
}
