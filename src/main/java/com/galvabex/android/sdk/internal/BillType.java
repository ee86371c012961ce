/*
 * Two billing kinds as bare constants, with no fields or methods.
 */
package com.galvabex.android.sdk.internal;

public enum BillType {

    GoogleIAB, BillCenter;
}
