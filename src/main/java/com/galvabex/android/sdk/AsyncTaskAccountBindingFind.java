/*
 * Fetches the login types bound to an account and reports them to the UI handler under message
 * code 1823. doInBackground posts params[1] to the URL in params[0]. onPostExecute reads
 * returnObjs.data, collects each entry's login_type into the list carried by a success Result, and
 * passes the entry matching service.currentLoginType to service.saveAccount. Any parse error,
 * including a non-numeric currentLoginType, sends a failure Result with the exception message
 * instead.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.internal.Http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncTaskAccountBindingFind extends AsyncTaskBasement {
    public static final String TAG = "AsyncTaskAccountBindingFind";

    protected AsyncTaskAccountBindingFind(FireflyService service) {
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
            // On an exception the message text is returned in place of JSON, so onPostExecute's
            // parse usually fails and sends a failure Result.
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
        try {
            List<Integer> login_types = new ArrayList<Integer>();
            JSONObject retObject = (new JSONObject(responseJson))
                    .getJSONObject("returnObjs");
            JSONArray array = retObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                int type = array.getJSONObject(i).getInt("login_type");
                login_types.add(type);
                // currentLoginType is parsed again for every entry. If several entries share that
                // type, saveAccount runs once for each, in array order. Example: data
                // [{login_type:1},{login_type:3}] with currentLoginType "3" saves the second entry
                // and reports [1, 3].
                if (type == Integer.parseInt(service.currentLoginType)) {
                    PassportLog.debug(TAG, "type:" + type
                            + " service.currentLoginType:"
                            + service.currentLoginType);
                    service.saveAccount(array.getJSONObject(i).toString());
                }
            }
            Result ret = new Result(Result.SUCCESS, null, login_types);
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    1823, ret));
        } catch (Exception e) {
            e.printStackTrace();
            // An exception partway through discards the types already collected, so no partial
            // list is reported. Accounts saved before the exception stay saved.
            Result ret = new Result(Result.FAILURE, e.getMessage(), null);
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    1823, ret));
        }

    }

}
