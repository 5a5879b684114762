package com.lorritor.sec.novalauncher;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Basic WebViewer that provides back, forward, refresh, home functionality
 * 
 * Uses a background InactivityThread that checks whether the WebViewer has been idle for
 * more than five minutes. If it has been used and then stays idle for longer than that,
 * its history, form data, cache and cookies are cleared.
 */
public class WebViewActivity extends Activity {

	private final boolean cookiesEnabled = false;

	private InactivityThread inactivityThread;
	private HelpWebView webView;
	private Activity activity;
	private String homeUrl;
	private final String logTag = "OSP";

	@Override
	/** {@inheritDoc} */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_webview);
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);

		activity = this;

		homeUrl = "http://www.kiosk-home.example/";

		// A non-empty static URL from LauncherActivity overrides the built-in default.
		if (!LauncherActivity.homeUrl.isEmpty())
			homeUrl = LauncherActivity.homeUrl;

		try {
			setupWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	/** {@inheritDoc} */	
	public void onUserInteraction() {
		// Notifies InactivityThread that there has been some user interaction
		super.onUserInteraction();
		inactivityThread.markActive();
	}

	@Override
	protected void onDestroy() {
		// Ends the InactivityThread, waking it from its sleep.
		if (inactivityThread != null) {
			inactivityThread.stopped = true;
			inactivityThread.interrupt();
		}
		super.onDestroy();
	}

	/** {@inheritDoc} */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_back:
		{
			if (webView.canGoBack()){
				webView.goBack();
			}

			return true;
		}

		case R.id.menu_forward:
		{
			if (webView.canGoForward()){
				webView.goForward();
			}

			return true;
		}

		case R.id.menu_home:
		{
			webView.loadUrl(homeUrl);
			return true;
		}

		case R.id.menu_refresh:
		{

			Cursor mCursor=null;
			try { 
				mCursor = getContentResolver().query(Uri.parse
						("content://com.superkiosk.ospolice.superlockpro.HomeURLProvider/hurl"), null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mCursor != null) {
				// Refresh reads the home URL from the provider's first row, if there is one. reload()
				// still reloads the current page, while Home and the title use the new value.
				if (mCursor.moveToFirst())
					homeUrl=mCursor.getString
							(mCursor.getColumnIndex("homeurlname"));
				mCursor.close();
			}
			webView.reload();
			return true;
		}

		default:
		{
			return super.onOptionsItemSelected(item);
		}
		}
	}

	/** Shows a Toast with the given string */	
	private void showToast(String msgString) {
		Toast toast = Toast.makeText(this, msgString, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void startInactivityTimer() {
		// The timeout is 300000 ms, which is 5 minutes.
		inactivityThread = new InactivityThread(300000L);
		inactivityThread.start();
	}

	/**
	 * Initializes the WebView with the default parameters like userAgent, home url.
	 */
	private void setupWebView() {

		webView = findViewById(R.id.webview);
		configureClients();

		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// Disable password storage and form data completion
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 " +
				"(KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21");

		// Enabling cookies
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);

		Log.d(logTag, "Loading: " + homeUrl);
		webView.loadUrl(homeUrl);

		// Start timer to sense inactivity
		startInactivityTimer();
	}

	private void configureClients() {

		WebChromeClient wcc = new WebChromeClient() {

			@Override
			public void getVisitedHistory(ValueCallback<String[]> callback) {
				Log.d(logTag, "getVisitedHistory");
				// An empty history means no link is styled as visited.
				callback.onReceiveValue(new String[0]);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Show "Loading..." while the page loads
				activity.setTitle("Loading...");
				// Progress runs 0–100, and the window bar expects 0–10000. At 100, 100 × 100 =
				// 10000 hides the bar.
				activity.setProgress(progress * 100); //Make the bar disappear after URL is loaded

				// Show the home URL after finish loading
				if(progress == 100)
					activity.setTitle(homeUrl);
			}
		};

		WebViewClient wvc = new WebViewClient() {
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				Log.d(logTag, "doUpdateVisitedHistory : " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Block the Play Store
				if(url.toLowerCase().contains("play.google.com")) {
					showToast("Can't access the Play Store");
					return true;
				} else {
					return false;
				}
			}
		};

		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(wcc);
	}

	/**
	 * Resets the state of the WebView by clearing history, form data, cache and cookies
	 */	
	public void resetBrowser() {
		// InactivityThread calls this method, and WebView must be touched only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(logTag, "Browser resetting");
				webView.clearHistory();
				webView.clearFormData();
				webView.clearCache(true);
				CookieManager.getInstance().removeAllCookie();
			}
		});
	}

	/**
	 * A simple thread that measures and stores the last time that a key/touch event occurred
	 */
	public class InactivityThread extends Thread {
		private volatile boolean stopped;
		private long timeoutMillis;
		private volatile long lastActiveTime;
		private volatile boolean activeSinceCheck;
		private final String logTag = InactivityThread.class.getName();

		public InactivityThread(long timeoutMillis) {
			super();
			this.timeoutMillis = timeoutMillis;
			stopped = false;
		}

		@Override
		public void run() {
			lastActiveTime = System.currentTimeMillis();
			activeSinceCheck = false;

			do {
				try {
					sleep(5000L);
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the loop runs until stopped.
					Log.d(logTag, "InactivityThread interrupted");
				}
				// Idle time is measured after the 5 s sleep, so use during the sleep counts. A
				// reset comes up to 5 s after the timeout passes.
				long idleMillis = System.currentTimeMillis() - lastActiveTime;
				Log.d(logTag, "Web Viewer was idle for " + idleMillis + " ms");

				if (idleMillis > timeoutMillis) {
					// Idleness before the first interaction never resets the browser. The clock
					// just restarts.
					if (activeSinceCheck) {
						// Used before and idle since then: reset the browser and wait for the
						// next use, as at the start
						resetBrowser();
						activeSinceCheck = false;
					} else { 
						// Not used yet, restart timer
						lastActiveTime = System.currentTimeMillis();
					}
				}
			} while (!stopped);

			Log.d(logTag, "Finishing InactivityThread");
		}

		/** Mark active since last timeout check */
		public synchronized void markActive() {
			lastActiveTime = System.currentTimeMillis();
			activeSinceCheck = true;
		}
	}
}
