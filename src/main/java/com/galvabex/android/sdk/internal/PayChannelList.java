/*
 * Builds a new HashMap on every call in which the string form of each listed pay channel maps to
 * itself, so a caller can check a channel name with containsKey or look it up with get. Seventeen
 * puts are made. The map is mutable but not shared, so a caller's changes do not affect later
 * calls. If two channels had the same string form, the later put would replace the earlier one,
 * leaving fewer entries.
 */
package com.galvabex.android.sdk.internal;

import java.util.HashMap;
import java.util.Map;

public class PayChannelList {
    public static Map<String, String> getPayChannelList() {
        Map<String, String> map = new HashMap<String, String>();
        // toString on an enum constant returns its name unless PayChannel overrides it, and that
        // string becomes both the key and the value.
        String apple_iap_channel = PayChannel.APPLE_IAP.toString();
        String paypal_ec_channel = PayChannel.PAYPAL_EC.toString();
        String tapjoy_channel = PayChannel.TAPJOY.toString();
        String alipay_web_channel = PayChannel.ALIPAY_WEB.toString();
        String longqi_native_channel = PayChannel.LONGQI_NATIVE.toString();

        String yeepay_web_channel = PayChannel.YEEPAY_WEB.toString();
        String kr_lg_channel = PayChannel.KRLG.toString();
        String kr_skt_channel = PayChannel.KRSKT.toString();
        String kr_kt_channel = PayChannel.KRKT.toString();
        String kr_nhn_channel = PayChannel.KRNHN.toString();

        String google_iap_channel = PayChannel.GOOGLE_IAP.toString();
        String adways_native_channel = PayChannel.ADWAYS_NATIVE.toString();
        String mycard_web_channel = PayChannel.MYCARD_WEB.toString();
        String alipay_native_channel = PayChannel.ALIPAY_NATIVE.toString();
        String tenpay_web_channel = PayChannel.TENPAY_WEB.toString();

        String mo9_channel = PayChannel.MO9.toString();
        String sohu_channel = PayChannel.SOHU.toString();

        map.put(apple_iap_channel, apple_iap_channel);
        map.put(paypal_ec_channel, paypal_ec_channel);
        map.put(tapjoy_channel, tapjoy_channel);
        map.put(alipay_web_channel, alipay_web_channel);
        map.put(longqi_native_channel, longqi_native_channel);


        map.put(yeepay_web_channel, yeepay_web_channel);
        map.put(kr_lg_channel, kr_lg_channel);
        map.put(kr_skt_channel, kr_skt_channel);
        map.put(kr_kt_channel, kr_kt_channel);
        map.put(kr_nhn_channel, kr_nhn_channel);

        map.put(google_iap_channel, google_iap_channel);
        map.put(adways_native_channel, adways_native_channel);
        map.put(mycard_web_channel, mycard_web_channel);
        map.put(alipay_native_channel, alipay_native_channel);
        map.put(tenpay_web_channel, tenpay_web_channel);

        map.put(mo9_channel, mo9_channel);
        map.put(sohu_channel, sohu_channel);
        return map;
    }
}
