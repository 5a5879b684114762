package com.lorritor.sec.novalauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** Job 13: menu Back returns to the page before. */
	@Test
	public void menuBackGoesBack() {
		LauncherActivity.homeUrl = "http://first.example/";
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		ShadowWebView engine = shadowOf(webView);
		engine.pushEntryToHistory("http://first.example/");
		webView.loadUrl("http://second.example/");
		engine.pushEntryToHistory("http://second.example/");

		shadowOf(activity).clickMenuItem(R.id.menu_back);
		assertEquals("http://first.example/", webView.getUrl());
	}
}
