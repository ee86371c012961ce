/*
 * Fetches a configuration JSON object by posting an empty JSON body to the given URL. It hands the
 * object to the UI handler as message 197 with SUCCESS, or sends FAILURE with the parse error's
 * message.
 */
package com.galvabex.android.sdk;

import android.os.Message;

import com.galvabex.android.sdk.internal.Http;

import org.json.JSONObject;

public class AsyncTaskVersionConfig extends AsyncTaskBasement {
    
    protected AsyncTaskVersionConfig(FireflyService service) {
        super(service);
    }
    
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected String doInBackground(Object... value) {
        try {
            return Http.http_post(value[0] + "", "{}");

        } catch (Exception e) {
            e.printStackTrace();
           // A network failure returns the exception message, which then fails to parse in
           // onPostExecute and reaches the handler as FAILURE. A null message also ends in
           // FAILURE, since any exception there is caught.
           return e.getMessage();
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
    
    /**
     * Cancellation only closes the dialog; no message 197 is sent.
     */
    @Override
    protected void onCancelled() {
        dismissProgressDialog();
    }
    
    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
    }
    
    @Override
    protected void onPostExecute(String result) {
        dismissProgressDialog();
        try {
            JSONObject json = new JSONObject(result);
            Message msg = uiHandler.obtainMessage(197, new com.galvabex.android.sdk.Result(Result.SUCCESS, null, json));
            uiHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = uiHandler.obtainMessage(197, new com.galvabex.android.sdk.Result(Result.FAILURE, e.getMessage(), null));
            uiHandler.sendMessage(msg);
        }
    }
    
}
