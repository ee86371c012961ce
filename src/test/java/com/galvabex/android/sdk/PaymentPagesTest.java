/*
 * Opens each payment web page activity with a fixed url and checks how it loads that page and
 * answers calls from its JavaScript bridge. Each page's WebView is found through the content
 * layout. Bridge methods are invoked by reflection as the page's JavaScript would, then the main
 * looper is idled so posted UI work has run before the result is checked. A WebView shadow
 * registered on the class keeps the url and body given to postUrl, for the page that posts instead
 * of loading.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galvabex.android.sdk.widget.CachCardWebView;
import com.galvabex.android.sdk.widget.PayMolWebView;
import com.galvabex.android.sdk.widget.PaypalWebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPagesTest.PostingWebView.class)
public class PaymentPagesTest {
	/**
	 * Every page is opened with this url, so each load or post must target exactly it.
	 */
	static final String PAGE = "https://pay.example/page.do";

	/** Robolectric's WebView, which also keeps what postUrl posts. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both stay null until the page calls postUrl.
		 */
		String postedUrl;
		byte[] postData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postData = data;
		}
	}

	static <T extends Activity> T open(Class<T> page, Intent intent) {
		// setup runs the activity through create, start and resume, so the page has already loaded
		// or posted its url when this returns.
		return Robolectric.buildActivity(page, intent.putExtra("url", PAGE)).setup().get();
	}

	static WebView webView(Activity page) {
		// Assumes the content root holds one ViewGroup whose first child is the WebView; any other
		// layout makes these casts fail.
		ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) layout.getChildAt(0);
	}

	/** The page's JavaScript calls window.galvabex.method(args): only @JavascriptInterface methods are reachable. */
	static void js(Activity page, String method, Object... args) throws Exception {
		// The bridge is looked up under the name Constant.INVOKE_METHOD, the one the page
		// registers with addJavascriptInterface.
		Object bridge = shadowOf(webView(page)).getJavascriptInterface(Constant.INVOKE_METHOD);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// Finding a method of that name without the annotation fails the test, since
				// WebView would not expose it to the page.
				assertTrue(method + " is not callable from JavaScript", m.isAnnotationPresent(JavascriptInterface.class));
				m.setAccessible(true);
				m.invoke(bridge, args);
				// The bridge may hand its work to the main thread; idling runs it before the
				// caller checks the page.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no public method of the bridge has that name.
		fail("no " + method);
	}

	static void assertClosedWith(int resultCode, Activity page) {
		assertTrue(page.isFinishing());
		assertEquals(resultCode, shadowOf(page).getResultCode());
	}

	@Test
	public void eachPageLoadsItsUrlAndItsJavaScriptSuccessSetsResult14AndCloses() throws Exception {
		PaypalWebView paypal = open(PaypalWebView.class, new Intent());
		assertEquals(PAGE, shadowOf(webView(paypal)).getLastLoadedUrl());
		js(paypal, "paypalSuccess", "{}");
		assertClosedWith(14, paypal);

		// The MOL page posts its POST_DATA extra to the url instead of loading it, so the shadow's
		// recorded post is checked rather than the last loaded url.
		PayMolWebView mol = open(PayMolWebView.class, new Intent().putExtra("POST_DATA", "orderId=100001&amount=30"));
		PostingWebView molWeb = Shadow.extract(webView(mol));
		assertEquals(PAGE, molWeb.postedUrl);
		assertEquals("orderId=100001&amount=30", new String(molWeb.postData, "UTF-8"));
		js(mol, "thailandCachCardSuccess", "{}");
		assertClosedWith(14, mol);

		CachCardWebView card = open(CachCardWebView.class, new Intent());
		assertEquals(PAGE, shadowOf(webView(card)).getLastLoadedUrl());
		js(card, "com_rodcell_toClose");
		assertClosedWith(14, card);
	}

	@Test
	public void cashCardToGameGoesBackWhileItCanThenClosesUnlessBackIsDisabled() throws Exception {
		CachCardWebView card = open(CachCardWebView.class, new Intent());
		// While the WebView can go back, toGAME steps back one page and keeps the activity open;
		// once it can't, it closes with result 14.
		shadowOf(webView(card)).setCanGoBack(true);
		js(card, "com_rodcell_toGAME");
		assertEquals(1, shadowOf(webView(card)).getGoBackInvocations());
		assertFalse(card.isFinishing());
		shadowOf(webView(card)).setCanGoBack(false);
		js(card, "com_rodcell_toGAME");
		assertClosedWith(14, card);

		CachCardWebView locked = open(CachCardWebView.class, new Intent());
		// After disableKeyBack, toGAME no longer closes the page.
		js(locked, "com_rodcell_disableKeyBack");
		js(locked, "com_rodcell_toGAME");
		assertFalse(locked.isFinishing());
	}
}
