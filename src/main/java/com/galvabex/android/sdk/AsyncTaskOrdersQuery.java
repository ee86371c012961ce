/*
 * Polls an orders endpoint in the background and posts the first non-empty order list to the UI
 * handler as message 184 with code 0. Cancelling sends message 184 with code 1 and no orders.
 * Passes that find no orders send nothing.
 */
package com.galvabex.android.sdk;

import android.os.Message;

import com.galvabex.android.sdk.internal.Http;
import com.galvabex.android.sdk.model.Billing;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskOrdersQuery extends AsyncTaskBasement {
  
    private static final String TAG = "AsyncTaskOrdersQuery";
    
    protected AsyncTaskOrdersQuery(FireflyService cActivity) {
        super(cActivity);
    }
    

    @Override
    protected void onPreExecute() {
        showProgressDialog();
    }

    /**
     * Arguments are positional: url, body, retry flag, pass count, delay. Each pass sleeps a fixed
     * 5000 ms, posts, and stops on the first response with orders; a failed post or parse counts
     * as empty. With retry off only one pass runs; with it on, delayMillis follows every empty
     * pass, including the last. Example: 3 passes at 2000 ms with no orders ever means 21000 ms of
     * sleeping, then null.
     */
    @Override
    protected String doInBackground(Object... value) {
        // value: url, body, isRetry, retryTimes, delayMillis
        boolean isRetry = Boolean.parseBoolean(value[2] + "");
        int retryTimes = Integer.parseInt(value[3] + "");
        int delayMillis = Integer.parseInt(value[4] + "");
        for (int i = 0; i < retryTimes; i++) {
            PassportLog.debug(TAG, "isRetry=" + isRetry + "," + i + "/" + retryTimes + ",delayMillis=" + delayMillis);
            try {
                Thread.sleep(5000);
                String sResult = Http.http_post(value[0] + "", value[1] + "");
                List<Billing> ordersRetry = new ArrayList<Billing>();
                ordersRetry.addAll(Billing.parseOrders(sResult));
                if (ordersRetry.size() > 0) {
                    Message msg = uiHandler.obtainMessage(184, new com.galvabex.android.sdk.Result(0, null, ordersRetry));
                    uiHandler.sendMessage(msg);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isRetry) {
                break;
            } else {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    
    @Override
    protected void onCancelled() {
        dismissProgressDialog();
        com.galvabex.android.sdk.Result ret = new com.galvabex.android.sdk.Result(1, null, null);
        Message msg = uiHandler.obtainMessage(184, ret);
        uiHandler.sendMessage(msg);
    }
    
    @Override
    protected void onCancelled(String result) {
        // The library default calls onCancelled(), so this path also ends in the code-1 message.
        super.onCancelled(result);
    }
    
    @Override
    protected void onPostExecute(String result) {
        dismissProgressDialog();
    }
    

}
