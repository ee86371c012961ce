/*
 * Polls an order's payment status up to retryTimes times. Each attempt posts params[1] to the URL
 * in params[0] and reads returnObjs.pay_status. Status 5 sets that status on the Billing from
 * params[5] and sends a code-0 Result carrying it under message code 185. Status 6 stops polling
 * without a message. Any other status, or a failed attempt, waits and tries again when isRetry is
 * true, and stops after one attempt when it is false. The waits run on the background thread.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.internal.Http;
import com.galvabex.android.sdk.model.Billing;

import org.json.JSONObject;

public class AsyncTaskOrderQuery extends AsyncTaskBasement {
    private static final String TAG = "AsyncTaskOrderQuery";

    private Billing mBilling=null;

    protected AsyncTaskOrderQuery(FireflyService service) {
        super(service);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Object... params) {
        // These parses are outside the try, so a non-numeric retryTimes or delay throws before any
        // request. A retryTimes of 0 or less sends no request at all. isRetry is true only for the
        // text "true".
        boolean isRetry = Boolean.parseBoolean(params[2]+"");
        int retryTimes=Integer.parseInt(params[3]+"");
        int delayMillis=Integer.parseInt(params[4]+"");
        mBilling = (Billing) params[5];

        // Example: retryTimes 3, delay 2, isRetry true, statuses 1, 1, 5. Requests go out at about
        // 0s, 2s and 4s, and the success is sent on the third. If all three return 1, a wait also
        // follows the last attempt before the loop ends.
        for (int i = 0; i < retryTimes; i++) {
            PassportLog.debug(TAG,
                    "isRetry=" + isRetry + "," + i + "/" + retryTimes
                            + ",delayMillis=" + delayMillis);
            try {
                String responseJson = Http.http_post(params[0] + "", params[1] + "");
                JSONObject retObject = new JSONObject(responseJson);
                retObject = retObject.getJSONObject("returnObjs");
                int pay_status=retObject.getInt("pay_status");
                if(pay_status==6){
                    break;
                }
                if(pay_status==5){
                    this.mBilling.setStatus(pay_status);
                    Result result=new Result(0, "Callback GameServer Success!", (Object)mBilling);
                    this.uiHandler.sendMessage(this.uiHandler.obtainMessage(
                            185, (Object)result));
                    break;
                }
            } catch (Exception e) {
                // A failed request or parse counts as an attempt, just like a pending status, and
                // the retry decision below still applies.
                e.printStackTrace();
            }
            if(!isRetry){
                break;
            }else{
                try {
                    // the delay parameter is given in seconds
                    Thread.sleep(delayMillis * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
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
        // Cancellation sends a code-1 Result under message code 185, the same code the bill-center
        // task uses on cancel.
        Result ret = new Result(1, null, null);
        uiHandler.sendMessage(uiHandler.obtainMessage(
                185, ret));
    }

    @Override
    protected void onCancelled(String responseJson) {
        super.onCancelled(responseJson);
    }

    @Override
    protected void onPostExecute(String responseJson) {
        // Nothing is sent when polling ends on status 6 or runs out of attempts. Only status 5 and
        // cancellation notify the UI handler.
        dismissProgressDialog();
    }

}
