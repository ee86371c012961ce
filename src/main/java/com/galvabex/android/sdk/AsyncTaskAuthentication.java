/*
 * Authenticates a user by posting params[1] to the URL in params[0] and turning the reply's
 * returnObjs object into a User with User.parseUser. Every outcome goes to the UI handler under
 * message code 182. Success carries the User, failure carries a fixed network-failure text, and
 * cancellation sends a CANCELED Result.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.internal.Http;
import com.galvabex.android.sdk.model.User;

import org.json.JSONObject;

public class AsyncTaskAuthentication extends AsyncTaskBasement {

    protected AsyncTaskAuthentication(FireflyService service) {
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
        // Unlike the binding tasks, cancellation here also notifies the UI handler, so a caller
        // waiting on code 182 gets an answer when the task is cancelled.
        dismissProgressDialog();
        Result ret = new Result(Result.CANCELED, null, null);
        uiHandler.sendMessage(uiHandler.obtainMessage(
                182, ret));
    }

    @Override
    protected void onCancelled(String responseJson) {
        super.onCancelled(responseJson);
    }

    @Override
    protected void onPostExecute(String responseJson) {
        dismissProgressDialog();
        try {
            JSONObject retObject = new JSONObject(responseJson);
            retObject= retObject.getJSONObject("returnObjs");
            User user = User.parseUser(retObject.toString());
            Result ret = new Result(Result.SUCCESS, null, user);
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    182, ret));
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure reports the same fixed text, whether the request failed, the reply had
            // no returnObjs, or parseUser threw. The real cause appears only in the printed stack
            // trace.
            Result ret = new Result(Result.FAILURE,
                    "Network connected failed.", null);
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    182, ret));
        }
    }

}
