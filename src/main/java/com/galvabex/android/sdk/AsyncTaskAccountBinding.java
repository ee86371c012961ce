/*
 * Posts an account-binding request on a background thread and reports the outcome to the UI
 * handler as a Result under message code 1824. doInBackground sends params[1] to the URL in
 * params[0], and onPostExecute decides success from the reply's returnCode. A progress dialog is
 * shown before the request and dismissed when it finishes or is cancelled.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.android.StringUtils;
import com.galvabex.android.sdk.internal.Http;

import org.json.JSONObject;

public class AsyncTaskAccountBinding extends AsyncTaskBasement {

    protected AsyncTaskAccountBinding(FireflyService service) {
        super(service);
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog();
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseJson;
        try {
            // Both params are turned into text by string concatenation, so a null argument becomes
            // "null". On an exception the exception message is returned in place of the reply, and
            // onPostExecute handles it like any other reply that is not success JSON.
            responseJson = Http.http_post(params[0] + "", params[1] + "");
        } catch (Exception e) {
            e.printStackTrace();
            responseJson = e.getMessage();
        }
        return responseJson;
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
    protected void onPostExecute(String responseJson) {
        dismissProgressDialog();
        String error = null;
        try {
            JSONObject retObject = new JSONObject(responseJson);
            String errorCodeStr = retObject.getString("returnCode");
            // Only a returnCode of exactly "0" counts as success. Any other code, a missing key or
            // unparsable text falls through to the failure Result below.
            if (errorCodeStr.equals("0")) {
                Result ret = new Result(Result.SUCCESS, null, null);
                uiHandler.sendMessage(uiHandler.obtainMessage(
                        1824, ret));
                return;
            }
        } catch (Exception e) {

        }

        // error stays null on every path that reaches here, so the failure text always comes from
        // the linking-failed string resource.
        if (StringUtils.isEmpty(error))
            error = mActivity
                    .getString(R.string.com_galvabex_account_linking_failed);
        Result ret = new Result(Result.FAILURE, error, null);
        uiHandler.sendMessage(uiHandler.obtainMessage(
                1824, ret));
    }

}
