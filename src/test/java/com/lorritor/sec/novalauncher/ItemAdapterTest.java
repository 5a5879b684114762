/*
 * Robolectric tests of the grid's items: icons fetched for web items, what a tap starts for each
 * item type, and the saved position a rebuilt grid scrolls back to. Every test starts from one
 * page of three columns, adds items through Dashboard, launches, and works on page 1's
 * RecyclerView slots by adapter position.
 */
package com.lorritor.sec.novalauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorritor.sec.novalauncher.host.LauncherHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemAdapterTest {

	@Before
	public void registerStandIns() {
		LauncherHost.registerStandIns();
		Dashboard.settings(1, 3, 3);
	}

	/** A site's favicon is shown; a site that cannot be reached shows ic_web. */
	@Test
	public void webIcons() throws Exception {
		// A 16x16 PNG of one colour is served as the favicon, so a loaded icon is known by its
		// centre pixel.
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free loopback port; the server answers only /favicon.ico.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/favicon.ico", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		int closedPort;
		// A port bound and closed again is almost surely without a listener, so the second site
		// refuses connections.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		try {
			String loopback = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":";
			Dashboard.item(1, loopback + server.getAddress().getPort(), 1, 1, 1);
			Dashboard.item(1, loopback + closedPort, 1, 1, 2);
			GridFragment page = LauncherHost.page(LauncherHost.launch(), 1);
			// The icon is not there at launch, so the looper runs until slot 0 shows the served
			// colour or the wait ends.
			LauncherHost.idleUntil(() -> centerPixel(page, 0) == 0xFFFF0000);

			assertEquals(0xFFFF0000, centerPixel(page, 0));
			assertEquals(0xFF1565C0, centerPixel(page, 1));
		} finally {
			server.stop(0);
		}
	}

	/** Type 3 launches its app, type 1 views its URL, type 2 opens the web viewer on it. */
	@Test
	public void tapOpensItem() {
		// Installed so the type-3 item is kept, and given a MAIN/LAUNCHER activity so its tap has
		// an activity to start.
		LauncherHost.install("org.example.mail", "Mail");
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(mail);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(mail, launcher);
		Dashboard.item(3, "org.example.mail", 1, 1, 1);
		Dashboard.item(1, "http://view.example", 1, 1, 2);
		Dashboard.item(2, "http://inapp.example", 1, 1, 3);
		LauncherActivity activity = LauncherHost.launch();
		GridFragment page = LauncherHost.page(activity, 1);

		tap(page, 0);
		// getNextStartedActivity takes one intent off the queue per call, so the three taps are
		// checked in order.
		assertEquals(mail, shadowOf(activity).getNextStartedActivity().getComponent());
		tap(page, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://view.example", view.getDataString());
		tap(page, 2);
		Intent inApp = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), inApp.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the viewer is built by
		// hand from the captured intent.
		WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, inApp).setup().get();
		assertEquals("http://inapp.example", shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
		// The last tap was slot 2, and a tap saves its slot.
		assertEquals(2, Utils.loadPosition(activity));
	}

	/** The tapped position is saved and the rebuilt grid scrolls back to it. */
	@Test
	public void rebuiltGridScrollsToTappedItem() {
		// Item i goes to row i/3+1 and column i%3+1, so it sits in slot i; i = 28 is row 10,
		// column 2, slot 9*3+1 = 28.
		for (int i = 0; i < 30; i++) Dashboard.item(1, "http://s" + i + ".example", 1, i / 3 + 1, i % 3 + 1);
		LauncherActivity activity = LauncherHost.launch();
		GridFragment page = LauncherHost.page(activity, 1);
		// Slot 28 must be laid out before its image can be clicked, hence the scroll and the idle.
		page.recyclerView.scrollToPosition(28);
		shadowOf(Looper.getMainLooper()).idle();
		tap(page, 28);
		assertEquals(28, Utils.loadPosition(activity));

		RecyclerView.LayoutManager before = page.layoutManager;
		// A wallpaper insert makes the launcher rebuild the page with a new layout manager, which
		// the wait detects.
		Dashboard.wallpaper(1, "stubs/sample-wallpaper.png");
		LauncherHost.idleUntil(() -> page.layoutManager != before);
		GridLayoutManager rebuilt = (GridLayoutManager) page.layoutManager;
		assertTrue(rebuilt.findFirstVisibleItemPosition() > 0);
		assertNotNull(rebuilt.findViewByPosition(28));
	}

	private static ImageView image(GridFragment page, int slot) {
		// Fails with an exception when the slot isn't laid out, as
		// findViewHolderForAdapterPosition then gives null.
		return page.recyclerView.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.item_image);
	}

	private static void tap(GridFragment page, int slot) {
		image(page, slot).performClick();
	}

	private static int centerPixel(GridFragment page, int slot) {
		Bitmap bitmap = ((BitmapDrawable) image(page, slot).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
