/*
 * Fetches notice configuration by posting the empty JSON object "{}" to the URL in params[0]. The
 * whole reply, parsed as a JSONObject, goes to the UI handler under message code 196. Unlike the
 * other tasks, it neither unwraps returnObjs nor checks a return code, so any well-formed JSON
 * reply counts as success. Unparsable text, such as an exception message returned by
 * doInBackground, sends a failure Result.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.internal.Http;

import org.json.JSONObject;

public class AsyncTaskNoticeConfig extends AsyncTaskBasement {

    protected AsyncTaskNoticeConfig(FireflyService service) {
        super(service);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseJson;
        try {
            responseJson = Http.http_post(params[0] + "", "{}");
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

        try {
            JSONObject jsonResult = new JSONObject(responseJson);
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    196, new Result(
                            Result.SUCCESS, null, jsonResult)));
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    196, new Result(
                            Result.FAILURE, e.getMessage(), null)));
        }
    }

}
