/*
 * String keys for a product's name, default price, default currency and point values.
 */
package com.galvabex.android.sdk.internal;

public class ProductConstant {
    public static final String PRODUCT_NAME = "productName";
    public static final String PRODUCT_PRICE = "productDefaultPrice";
    public static final String PRODUCT_CURRNCY = "productDefaultCurrency";
    public static final String PRODUCT_POINT = "productPoint";
}
