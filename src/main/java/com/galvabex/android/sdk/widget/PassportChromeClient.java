package com.galvabex.android.sdk.widget;

import android.webkit.WebChromeClient;

/**
 * The payment pages' chrome client: JavaScript dialogs and titles as WebChromeClient handles them.
 */
public class PassportChromeClient extends WebChromeClient {
}
