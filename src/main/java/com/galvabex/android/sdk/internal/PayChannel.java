package com.galvabex.android.sdk.internal;

/**
 * Payment channels; PayChannelList uses their toString() values.
 */
public enum PayChannel {

    APPLE_IAP, PAYPAL_EC, TAPJOY, ALIPAY_WEB, LONGQI_NATIVE,
    YEEPAY_WEB, KRLG, KRSKT, KRKT, KRNHN,
    GOOGLE_IAP, ADWAYS_NATIVE, MYCARD_WEB, ALIPAY_NATIVE, TENPAY_WEB,
    MO9, SOHU;
}
