/*
 * Robolectric tests of the launcher activity: kiosk rules, pages, tabs, dots and items built from
 * DashboardProvider rows, reloads on new rows and package broadcasts, the bottom device line and
 * the restart scheduled after a crash. Most tests start through LauncherHost.launch, which waits
 * for the item loader; the rest build the activity directly. Items and column counts are read from
 * the launcher's static fields.
 */
package com.lorritor.sec.novalauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorritor.sec.novalauncher.host.LauncherHost;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Before
	public void registerStandIns() {
		LauncherHost.registerStandIns();
	}

	@After
	public void resetCrashHandler() {
		// The launcher sets a process-wide handler that restarts the app and exits; tests that
		// build the activity directly leave it set, so it is cleared before a later test's failure
		// can reach it.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Storage permissions at start, Back ignored, saved position reset and update receiver gone on destroy. */
	@Test
	public void kioskRules() {
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity activity = controller.get();

		// Both storage permissions are asked for in one request while the activity is set up.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"}, request.requestedPermissions);

		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		Utils.savePosition(activity, 5);
		// Destroy must reset the saved position and unregister the local update receiver; the
		// registrations are read by reflection, as LocalBroadcastManager lists its receivers in no
		// public method.
		controller.pause().stop().destroy();
		assertEquals(0, Utils.loadPosition(activity));
		Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers");
		assertFalse(receivers.containsKey(activity.updateReceiver));
	}

	/** Pages, tabs and dots from the page settings. */
	@Test
	public void pagesFromSettings() {
		Dashboard.settings(3, 2, 4);
		// launch waits until the item list is not empty, so without this row it would return only
		// after its four-second wait.
		Dashboard.item("{type:1, urlPath:'https://example.org', pageNumber:1}");
		LauncherActivity activity = LauncherHost.launch();

		assertEquals(2, LauncherActivity.portraitColumns);
		assertEquals(4, LauncherActivity.landscapeColumns);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager_introduction)).getAdapter().getCount());
		assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildCount());
	}

	/** Items from store details; uninstalled packages and empty URLs are dropped. */
	@Test
	public void itemsFromStoreDetails() {
		Dashboard.settings(1, 3, 3);
		// Clock is installed and gone is not, so only the first type-3 row is kept, labelled from
		// the package manager.
		LauncherHost.install("org.example.clock", "Clock");
		Dashboard.item("{type:3, urlPath:'org.example.clock', pageNumber:1}");
		Dashboard.item("{type:3, urlPath:'org.example.gone', pageNumber:1}");
		Dashboard.item("{type:1, urlPath:'', pageNumber:1}");
		Dashboard.item("{type:2, urlPath:'https://www.news.example.org/today', pageNumber:1}");
		LauncherHost.launch();

		assertEquals(Arrays.asList("Clock", "example.org"), labels());
		assertNotNull(LauncherActivity.items.get(0).getImage());
		assertEquals("https://www.news.example.org/today", LauncherActivity.items.get(1).getUrlPath());
	}

	/** Store rows: a row without pageNumber is dropped; bad position, row and column numbers are ignored. */
	@Test
	public void storeRowRules() {
		Dashboard.item("{type:1, urlPath:'http://a.example'}");
		// 'x', 'y' and '2z' aren't whole numbers, so position, row and column stay null while the
		// row and its page 2 are kept.
		Dashboard.item("{type:1, urlPath:'http://b.example', pageNumber:2, position:'x', rowNumber:'y', columnNumber:'2z'}");
		LauncherHost.launch();

		assertEquals(Arrays.asList("b.example"), labels());
		LauncherItem item = LauncherActivity.items.get(0);
		assertEquals(2, item.getPageNumber());
		assertNull(item.getPosition());
		assertNull(item.getRow());
		assertNull(item.getColumn());
	}

	/** Selecting page 2 marks the second dot; a page added later gets its dot. */
	@Test
	public void selectedPageMarksItsDot() {
		Dashboard.settings(2, 3, 3);
		Dashboard.item("{type:1, urlPath:'http://a.example', pageNumber:1}");
		LauncherActivity activity = LauncherHost.launch();

		((ViewPager) activity.findViewById(R.id.pager_introduction)).setCurrentItem(1);
		LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);
		// setCurrentItem(1) is page 2, so only the second dot has the selected drawable.
		assertEquals(R.drawable.nonselecteditem_dot, dotResource(dots, 0));
		assertEquals(R.drawable.selecteditem_dot, dotResource(dots, 1));

		Dashboard.setting("number_of_pages", 3);
		Dashboard.item("{type:1, urlPath:'http://c.example', pageNumber:3}");
		// The item count reaching two shows the reload after both inserts has run.
		LauncherHost.idleUntil(() -> LauncherActivity.items.size() == 2);
		((ViewPager) activity.findViewById(R.id.pager_introduction)).setCurrentItem(2);
		// The dot row found before the reload gains a third dot rather than being replaced.
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.selecteditem_dot, dotResource(dots, 2));
	}

	/** A store row inserted after start shows up without a restart. */
	@Test
	public void insertedRowShowsWithoutRestart() {
		Dashboard.settings(1, 3, 3);
		// Row and column 0 leave this item unplaced.
		Dashboard.item("{type:1, urlPath:'http://a.example', pageNumber:1, rowNumber:'0', columnNumber:'0'}");
		LauncherActivity activity = LauncherHost.launch();

		// The insert notifies the launcher, which reloads while it runs.
		Dashboard.item("{type:1, urlPath:'http://b.example', pageNumber:1, rowNumber:'1', columnNumber:'2'}");
		LauncherHost.idleUntil(() -> LauncherActivity.items.size() == 2);
		// b at row 1 column 2 of three is slot 1, and the unplaced a fills slot 0.
		assertEquals(Arrays.asList("a.example", "b.example"), LauncherHost.slotLabels(LauncherHost.page(activity, 1)));
	}

	/** Package broadcasts reload the launcher; a local update for "Unknown" reloads nothing. */
	@Test
	public void packageChangesReload() {
		Dashboard.settings(1, 3, 3);
		Dashboard.item("{type:1, urlPath:'http://a.example', pageNumber:1}");
		// Mail isn't installed at launch, so only the web item loads.
		Dashboard.item("{type:3, urlPath:'org.example.mail', pageNumber:1}");
		LauncherActivity activity = LauncherHost.launch();
		LauncherHost.install("org.example.mail", "Mail");

		// The count stays at one, so the wait runs its full four seconds and gives any reload time
		// to show; Unknown must trigger none, though Mail is now installed.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("Update_App_List").putExtra("package", "Unknown"));
		LauncherHost.idleUntil(() -> LauncherActivity.items.size() == 2);
		assertEquals(Arrays.asList("a.example"), labels());

		// The manifest receiver reloads, and Mail, now installed, is kept.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.mail")));
		LauncherHost.idleUntil(() -> LauncherActivity.items.size() == 2);
		assertEquals(Arrays.asList("a.example", "Mail"), labels());

		// Removed before the broadcast, so the reload drops Mail.
		shadowOf(activity.getPackageManager()).removePackage("org.example.mail");
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.mail")));
		LauncherHost.idleUntil(() -> LauncherActivity.items.size() == 1);
		assertEquals(Arrays.asList("a.example"), labels());
	}

	/** The bottom line shows the serial number, or the IMEI when it can be read. */
	@Test
	public void bottomLineImeiElseSerial() {
		// Without READ_PHONE_STATE the IMEI isn't read, so the line falls back to the serial
		// number property.
		ShadowSystemProperties.override("ro.serialno", "SN-4711");
		assertEquals("SN-4711", bottomLine());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		assertEquals("IMEI = 356938035643809", bottomLine());
	}

	/** An uncaught exception schedules LauncherActivity with the AlarmManager. */
	@Test
	public void crashSchedulesRestart() {
		// Built directly, so the crash handler it installs is still set here.
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Allows every check but exit, which throws, so the handler's exit cannot end the test
		// JVM; the finally block removes it again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
		} finally {
			System.setSecurityManager(null);
		}

		// The restart is the next alarm's PendingIntent, whose saved intent names
		// LauncherActivity.
		PendingIntent restart = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
		assertEquals(LauncherActivity.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
	}

	private static ArrayList<String> labels() {
		ArrayList<String> labels = new ArrayList<>();
		for (LauncherItem item : LauncherActivity.items) labels.add(item.getLabel());
		return labels;
	}

	/**
	 * Delivers a package broadcast to the manifest's receivers as the system does. Robolectric
	 * registers them without their data scheme, so its sendBroadcast skips package URIs.
	 */
	private static void deliver(Intent intent) {
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent);
		// Exactly one manifest receiver must match, so the broadcast is neither lost nor handled
		// twice.
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	private static int dotResource(LinearLayout dots, int index) {
		return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}

	private static String bottomLine() {
		// A new activity per call, so the line reflects the permission and device ID set just
		// before.
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		return ((TextView) activity.findViewById(R.id.textView_bottom_text)).getText().toString();
	}
}
