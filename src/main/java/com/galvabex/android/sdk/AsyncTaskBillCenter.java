/*
 * Looks up the pay channels offered for a product and, when Google in-app billing is among them,
 * starts that purchase through service.billGoogleIAB with the channel's currency. doInBackground
 * stores the server id, role id, product id and extra data from params[2] to params[5] in fields,
 * then posts params[1] to the URL in params[0]. onPostExecute reads those fields back after
 * parsing returnObjs.productList. If no product maps to GoogleIAB, nothing is sent to the UI
 * handler. A top-level parse error sends a code-2 Result under message code 185, and cancellation
 * sends code 1.
 */
package com.galvabex.android.sdk;

import com.galvabex.android.sdk.internal.BillType;
import com.galvabex.android.sdk.internal.Http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public  class AsyncTaskBillCenter extends AsyncTaskBasement {
    /**
     * These are written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute
     * only after doInBackground returns, so the values are set by then.
     */
    String gameRoleId;
    String serverId;
    String productId;
    String extraData;
    protected AsyncTaskBillCenter(FireflyService service) {
        super(service);
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog();
    }

    @Override
    protected String doInBackground(Object... params) {

        String responseJson;
        // params must hold at least six elements. These reads sit outside the try, so a shorter
        // array throws before any request is made. Each value is converted by concatenation, so a
        // null becomes "null".
        serverId=params[2]+"";
        gameRoleId=params[3]+"";
        productId=params[4]+"";
        extraData=params[5]+"";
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
        dismissProgressDialog();
        try {
            JSONObject retObject = new JSONObject(responseJson);
            retObject = retObject.getJSONObject("returnObjs");
            JSONArray productList = retObject.getJSONArray("productList");
            List<String> ChannelNames= new ArrayList<String>();
            List<BillType> ChannelTypes= new ArrayList<BillType>();
            Map<BillType,String> payWayCurrency= new HashMap<BillType,String>();

            for (int i = 0; i < productList.length(); i++) {
                try {
                    JSONObject item = productList.getJSONObject(i);
                    // optInt gives 0 when pay_channel_type is missing or not numeric, and 0 maps
                    // to no BillType.
                    int payChannel=item.optInt("pay_channel_type");
                    String currency =item.optString("product_currency");
                    // For an unmapped channel payType is null. payType.name() then throws, and the
                    // inner catch skips that item, so only mapped channels reach the lists and the
                    // map.
                    BillType payType=getBillType(payChannel+"");
                    // The first product seen for each channel sets its currency. Example: entries
                    // (channel 1, "USD") then (channel 1, "EUR") map GoogleIAB to "USD", and the
                    // second entry is ignored.
                    if(!ChannelTypes.contains(payType)){
                        ChannelNames.add(payType.name());
                        ChannelTypes.add(payType);
                        payWayCurrency.put(payType,currency);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (payWayCurrency.containsKey(BillType.GoogleIAB)) {
                service.billGoogleIAB(serverId, gameRoleId, productId, payWayCurrency.get(BillType.GoogleIAB), extraData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    185,
                    new Result(2, "error:" + e.getMessage(),
                            null)));
        }
    }
    /**
     * Parses the channel number and maps only 1 to GoogleIAB. Any other number, or text that is
     * not a number, returns null. Example: "1" gives GoogleIAB, while "2" or "x" gives null.
     */
    private BillType getBillType(String paytype) {
        BillType type=null;

        try {
            int tmpType=Integer.parseInt(paytype);
            switch (tmpType) {
                case 1:
                    type=BillType.GoogleIAB;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return type;
    }
}
