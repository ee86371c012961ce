/*
 * Commits one Google Play purchase through the service and, when the service answers "true",
 * consumes it with the service's shared IabHelper. params are the URL, the Purchase and a Boolean
 * havenext. When havenext is true, a progress dialog covers the work, and a successful consume
 * starts the next flow through service.launchPurchaseFlow. A failed consume sends a code-2 Result
 * with the billing message under message code 185.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.android.AndroidHelper;
import com.galvabex.android.sdk.iabutil.IabHelper;
import com.galvabex.android.sdk.iabutil.IabResult;
import com.galvabex.android.sdk.iabutil.Purchase;

public class AsyncTaskIABConsume extends AsyncTaskBasement {
	private static final String TAG = "AsyncTaskIABConsume";
	String urlStr;
	/**
	 * These hold raw varargs values. purchase must be a Purchase and havenext a Boolean, or the
	 * casts throw. A null havenext throws on unboxing.
	 */
	Object purchase;
	Object havenext;

	protected AsyncTaskIABConsume(FireflyService service) {
		super(service);
	}

	@Override
	protected void onPreExecute() {

	}

	// Shows the progress dialog on the UI thread when another purchase follows.
	public void onPreDialog() {
		// doInBackground runs off the UI thread, so showing the dialog is posted to uiHandler
		// instead of being called directly.
		this.uiHandler.post(new Runnable() {
			public void run() {
				if ((Boolean) AsyncTaskIABConsume.this.havenext)
					AsyncTaskIABConsume.this.showProgressDialog();
			}
		});
	}

	@Override
	protected String doInBackground(Object... params) {
		this.urlStr = (params[0] + "");
		this.purchase = params[1];
		this.havenext = params[2];

		onPreDialog();

		// The returned text is read with Boolean.parseBoolean. Only "true", in any letter case,
		// leads to consuming; anything else ends the task with just the dialog dismissed.
		return this.service.CommitGoogleIAB(this.urlStr, this.purchase);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onCancelled() {
		dismissProgressDialog();

	}

	@Override
	protected void onCancelled(String responseJson) {
		super.onCancelled(responseJson);
	}

	@Override
	protected void onPostExecute(String result) {
		dismissProgressDialog();
		if (Boolean.parseBoolean(result)) {
			final Purchase mPurchase = (Purchase) this.purchase;
			this.service.mHelper.flagEndAsync();
			if ((Boolean) this.havenext)
				AndroidHelper.showProgressDialog(this.mActivity, "Synchronizing...");
			this.service.mHelper.consumeAsync(mPurchase,  new IabHelper.OnConsumeFinishedListener() {
				// The String result parameter of onPostExecute is shadowed here. In this callback,
				// result is the billing IabResult.
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					AndroidHelper.dismissProgressDialog();
					PassportLog.debug(TAG, "onConsumeFinished(),purchase:"+purchase+"result:"+result);
					if (result.isSuccess()) {
						if ((Boolean) AsyncTaskIABConsume.this.havenext)
							AsyncTaskIABConsume.this.service.launchPurchaseFlow(mPurchase);
					}
					else {
						AsyncTaskIABConsume.this.uiHandler
								.sendMessage(AsyncTaskIABConsume.this.uiHandler.obtainMessage(
										185, new Result(2,
												result.getMessage(), null)));
					}
				}
			});
		}
	}
}
