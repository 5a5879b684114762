package com.lorritor.sec.novalauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorritor.sec.novalauncher.host.LauncherHost;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Before
	public void registerStandIns() {
		LauncherHost.registerStandIns();
	}

	@After
	public void resetCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Job 11: storage permissions at start, Back ignored, saved position reset on destroy. */
	@Test
	public void kioskRules() {
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity activity = controller.get();

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"}, request.requestedPermissions);

		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		Utils.savePosition(activity, 5);
		controller.pause().stop().destroy();
		assertEquals(0, Utils.loadPosition(activity));
	}

	/** Job 1: pages, tabs and dots from the page settings. */
	@Test
	public void pagesFromSettings() {
		Dashboard.settings(3, 2, 4);
		Dashboard.item("{type:1, urlPath:'https://example.org', pageNumber:1}");
		LauncherActivity activity = LauncherHost.launch();

		assertEquals(2, LauncherActivity.portraitColumns);
		assertEquals(4, LauncherActivity.landscapeColumns);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager_introduction)).getAdapter().getCount());
		assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildCount());
	}

	/** Job 2: items from store details; uninstalled packages and empty URLs are dropped. */
	@Test
	public void itemsFromStoreDetails() {
		Dashboard.settings(1, 3, 3);
		LauncherHost.install("org.example.clock", "Clock");
		Dashboard.item("{type:3, urlPath:'org.example.clock', pageNumber:1}");
		Dashboard.item("{type:3, urlPath:'org.example.gone', pageNumber:1}");
		Dashboard.item("{type:1, urlPath:'', pageNumber:1}");
		Dashboard.item("{type:2, urlPath:'https://www.news.example.org/today', pageNumber:1}");
		LauncherHost.launch();

		ArrayList<String> labels = new ArrayList<>();
		for (LauncherItem item : LauncherActivity.items) labels.add(item.getLabel());
		assertEquals(java.util.Arrays.asList("Clock", "example.org"), labels);
		assertNotNull(LauncherActivity.items.get(0).getImage());
		assertEquals("https://www.news.example.org/today", LauncherActivity.items.get(1).getUrlPath());
	}
}
