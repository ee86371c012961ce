/*
 * Creates the service's shared IabHelper if none exists yet, using the RSA key from mConfig, and
 * starts its setup. When setup succeeds, the listener sets service.mIabHelperIsEnabled and posts
 * to the UI thread the follow-up action chosen by params[0]. When setup fails, the billing message
 * is stored in service.IABSetupResult and no action runs.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.iabutil.IabHelper;
import com.galvabex.android.sdk.iabutil.IabResult;
import com.galvabex.android.sdk.iabutil.Purchase;

public class AsyncTaskIABSetup extends AsyncTaskBasement {
	private static final String TAG = "AsyncTaskIABSetup";

	protected AsyncTaskIABSetup(FireflyService service) {
		super(service);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Object... params) {
		if (this.service.mHelper == null)
			this.service.mHelper = new IabHelper(this.mActivity, this.mConfig.getGooglePlayIABRSAKey());
		if (this.service.mHelper != null) {
			this.service.mHelper.enableDebugLogging(false);

			this.service.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					PassportLog.debug(TAG, "Setup finished.");
					if (!result.isFailure()) {
						PassportLog.debug(TAG, result.toString());
						// The flag is set before the action is posted, so the chosen action
						// already sees billing as enabled.
						AsyncTaskIABSetup.this.service.mIabHelperIsEnabled = true;
						AsyncTaskIABSetup.this.uiHandler.post(new Runnable() {
							public void run() {
								// params[0] selects the action to run once billing is ready
								switch (Integer.parseInt(params[0] + "")) {
									// 188 passes params[1] to params[4] as text to billGoogleIAB.
									// 1881 expects a Purchase in params[1]. 1882 and 1884 use no
									// further params, and any other code does nothing. A
									// non-numeric params[0] throws inside this Runnable on the UI
									// thread.
									case 188:
										AsyncTaskIABSetup.this.service.billGoogleIAB(params[1] + "", params[2] + "", params[3] + "",
												params[4] + "");
										break;
									case 1881:
										AsyncTaskIABSetup.this.service.ConsumeGoogleIABOwnedPurchase((Purchase) params[1]);
										break;
									case 1882:
										AsyncTaskIABSetup.this.service.ConsumeGoogleIABOwnedPurchases();
										break;
									case 1884:
										AsyncTaskIABSetup.this.service.QueryGoogleIABOwnedPurchases();
										break;

									default:
										break;
								}
							}
						});
					}
					else{
						PassportLog.debug(TAG, "Problem setting up in-app billing: " + result);
						AsyncTaskIABSetup.this.service.IABSetupResult = result.getMessage();
					}
				}
			});
		} else {
			this.uiHandler.sendMessage(this.uiHandler.obtainMessage(185, new Result(2,
					"IAB Initialization Error!", null)));
		}
		return null;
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
	}
}
