/*
 * Commits each owned Google Play purchase in params[1] through the service using the URL in
 * params[0]. It then consumes, in one batch on the UI thread, those whose commit returned "true".
 * A failed commit is printed and skipped so the remaining purchases are still processed. The batch
 * outcome is only logged, and nothing is sent to the UI handler.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.iabutil.IabHelper;
import com.galvabex.android.sdk.iabutil.IabResult;
import com.galvabex.android.sdk.iabutil.Purchase;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskIABMultiConsume extends AsyncTaskBasement {
	private static final String TAG = "AsyncTaskIABMultiConsume";
	String urlStr;
	Object ownedPurchases;
	/**
	 * Filled only in doInBackground and read in onPostExecute. Each task instance starts with an
	 * empty list, so it consumes only the purchases it committed itself.
	 */
	List<Purchase> pendingConsumePurchases= new ArrayList<Purchase>();
	protected AsyncTaskIABMultiConsume(FireflyService service) {
		super(service);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Object... params) {
		this.urlStr = (params[0] + "");
		this.ownedPurchases =  params[1];
		List<Purchase> purchases = new ArrayList<Purchase>();
		try {
			// The purchases are copied into a local list first. If params[1] is null or not a
			// List, the exception is caught and the list stays empty, so nothing is committed or
			// consumed.
			purchases.addAll((List<Purchase>)ownedPurchases);
		}catch (Exception e){
			e.printStackTrace();
		}

		for (Purchase purchase : purchases){
			try{
				if(Boolean.parseBoolean( this.service.CommitGoogleIAB(this.urlStr, purchase))){
					pendingConsumePurchases.add(purchase);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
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
		// With no successful commits, consumeAsync is never called.
		if (!pendingConsumePurchases.isEmpty()) {
			this.service.mHelper.flagEndAsync();
			this.service.mHelper.consumeAsync(this.pendingConsumePurchases, new IabHelper.OnConsumeMultiFinishedListener() {
						@Override
						public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
							PassportLog.debug(TAG, "onConsumeMultiFinished(),purchases:,results:"+results);
						}
					}
			);
		}
	}
}
