/*
 * Robolectric tests of the in-app web viewer: menu navigation, the title while loading, home URL
 * and Refresh, the Play Store block, and the inactivity thread that wipes browsing data. The
 * viewer reads its home URL from LauncherActivity.homeUrl, so each test sets that before building
 * it. The idle tests run an InactivityThread of their own with a 1 ms timeout, waking it by
 * interrupts and running the main looper so work it hands to the main thread takes effect.
 */
package com.lorritor.sec.novalauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lorritor.sec.novalauncher.host.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static final String HOME = "http://first.example/";

	/** Menu Back returns to the page before, Forward to the page after. */
	@Test
	public void menuBackGoesBack() {
		WebViewActivity activity = start();
		WebView webView = activity.findViewById(R.id.webview);
		ShadowWebView engine = shadowOf(webView);
		// Robolectric's web view keeps history only as pushed, so both pages go in for Back and
		// Forward to move between.
		engine.pushEntryToHistory(HOME);
		webView.loadUrl("http://second.example/");
		engine.pushEntryToHistory("http://second.example/");

		shadowOf(activity).clickMenuItem(R.id.menu_back);
		assertEquals(HOME, webView.getUrl());
		shadowOf(activity).clickMenuItem(R.id.menu_forward);
		assertEquals("http://second.example/", webView.getUrl());
	}

	/** Home URL, title while loading, Refresh's new home URL for Home, Play Store refused. */
	@Test
	public void homeTitleRefreshAndPlayStore() {
		// Refresh reads the home-URL provider, so it must be registered.
		LauncherHost.registerStandIns();
		WebViewActivity activity = start();
		WebView webView = activity.findViewById(R.id.webview);
		ShadowWebView engine = shadowOf(webView);
		assertEquals(HOME, engine.getLastLoadedUrl());

		engine.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals("Loading...", activity.getTitle());
		engine.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(HOME, activity.getTitle());

		// The first Refresh, with no home-URL row, reloads; the second, after a row is inserted,
		// also reloads and takes the new URL that Home then loads.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, engine.getReloadInvocations());
		ContentValues row = new ContentValues();
		row.put("homeurlname", "http://new-home.example/");
		LauncherHost.insert(LauncherHost.HOME_URL, row);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(2, engine.getReloadInvocations());
		webView.loadUrl("http://elsewhere.example/");
		shadowOf(activity).clickMenuItem(R.id.menu_home);
		assertEquals("http://new-home.example/", engine.getLastLoadedUrl());

		// true means the viewer handled the URL itself, so the WebView doesn't load the Play Store
		// page; false lets other URLs load normally.
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps"));
		assertEquals("Can't access the Play Store", ShadowToast.getTextOfLatestToast());
		assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/"));
	}

	/** Each session, used then idle past the timeout, clears history, form data, cache and cookies. */
	@Test
	public void idleAfterUseResetsBrowser() throws InterruptedException {
		WebViewActivity activity = start();
		WebViewActivity.InactivityThread thread = startIdleCheck(activity);
		useThenIdle(thread);

		ShadowWebView engine = shadowOf((WebView) activity.findViewById(R.id.webview));
		assertTrue(engine.wasClearHistoryCalled());
		assertTrue(engine.wasClearFormDataCalled());
		assertTrue(engine.wasClearCacheCalled());
		assertNull(CookieManager.getInstance().getCookie(HOME));

		// A second cookie and use check that clearing happens again after the first reset.
		CookieManager.getInstance().setCookie(HOME, "session=2");
		useThenIdle(thread);
		assertNull(CookieManager.getInstance().getCookie(HOME));
	}

	/** The viewer's idle check ends with it. */
	@Test
	public void idleCheckEndsOnDestroy() throws InterruptedException {
		LauncherActivity.homeUrl = HOME;
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
		Thread thread = ReflectionHelpers.getField(controller.get(), "inactivityThread");
		controller.destroy();
		// join waits at most a second, so a thread that keeps running fails the assertion rather
		// than hanging the test.
		thread.join(1000);
		assertFalse(thread.isAlive());
	}

	/** Idle before any use, nothing is cleared. */
	@Test
	public void idleBeforeUseClearsNothing() throws InterruptedException {
		WebViewActivity activity = start();
		WebViewActivity.InactivityThread thread = startIdleCheck(activity);
		// Each interrupt wakes the thread to check idleness; with no markActive it must clear
		// nothing and stay alive.
		for (int i = 0; i < 3; i++) {
			thread.interrupt();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(thread.isAlive());
		assertFalse(shadowOf((WebView) activity.findViewById(R.id.webview)).wasClearHistoryCalled());
		assertNotNull(CookieManager.getInstance().getCookie(HOME));
	}

	private static WebViewActivity start() {
		LauncherActivity.homeUrl = HOME;
		return Robolectric.buildActivity(WebViewActivity.class).setup().get();
	}

	/** Marks the viewer used, then wakes the idle check until the cookies are cleared. */
	private static void useThenIdle(WebViewActivity.InactivityThread thread) throws InterruptedException {
		Thread.sleep(20);
		thread.markActive();
		// Up to 50 rounds of 20 ms, about a second; each wakes the thread and runs the main
		// looper, and the loop stops once the cookie is gone.
		for (int i = 0; i < 50 && CookieManager.getInstance().getCookie(HOME) != null; i++) {
			Thread.sleep(20);
			thread.interrupt();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts an idle check with a 1 ms timeout, with a cookie set, once its clock runs. */
	private static WebViewActivity.InactivityThread startIdleCheck(WebViewActivity activity) throws InterruptedException {
		CookieManager.getInstance().setCookie(HOME, "session=1");
		// InactivityThread is a non-static inner class, so it is created on the activity; the
		// argument is the timeout.
		WebViewActivity.InactivityThread thread = activity.new InactivityThread(1);
		thread.start();
		// The sleep lets the thread start and its 1 ms timeout pass before the test goes on.
		Thread.sleep(50);
		return thread;
	}
}
