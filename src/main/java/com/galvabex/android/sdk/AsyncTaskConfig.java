/*
 * Loads configuration from the server. doInBackground posts params[1] to the URL in params[0].
 * onPostExecute flattens the returnObjs array of apk_key/apk_value entries into one JSONObject,
 * tags it with CONFIG_SOURCE "Server", and sends it in a success Result under message code 181.
 * Any parse error sends a failure Result with the exception message under the same code. No dialog
 * is shown on start, although the end and cancel paths still call dismissProgressDialog.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.internal.Http;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncTaskConfig extends AsyncTaskBasement {

    protected AsyncTaskConfig(FireflyService service) {
        super(service);
    }

    @Override
    protected void onPreExecute() {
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
            JSONObject retObject = new JSONObject(responseJson);
            JSONArray entrys = retObject.getJSONArray("returnObjs");
            JSONObject config = new JSONObject();
            for (int i = 0; i < entrys.length(); i++) {
                JSONObject entry = entrys.getJSONObject(i);
                // A missing apk_key throws and fails the whole config. A missing apk_value gives
                // null from opt, and org.json's put with a null value removes the key. Duplicate
                // keys keep the later entry: [{apk_key:"a",apk_value:1},{apk_key:"a",apk_value:2}]
                // yields {"a":2}.
                String key = entry.getString("apk_key");
                Object value = entry.opt("apk_value");
                config.put(key, value);
            }
            // This is written after the loop, so it replaces any server entry whose key equals the
            // CONFIG_SOURCE name.
            config.put(Config.CONFIG_SOURCE.name(), "Server");
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    181, new Result(
                            Result.SUCCESS, null, config)));
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    181, new Result(
                            Result.FAILURE, e.getMessage(), null)));
        }
    }

}
