/*
 * Robolectric tests of how a grid page places store items in slots and picks its wallpaper; each
 * test fills the dashboard, launches, then reads the pages back by number.
 */
package com.lorritor.sec.novalauncher;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lorritor.sec.novalauncher.host.LauncherHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridFragmentTest {

	@Before
	public void registerStandIns() {
		LauncherHost.registerStandIns();
	}

	/** Placed items by row and column, gaps filled with unplaced ones, page-0 items on page 1. */
	@Test
	public void slotsByRowAndColumn() {
		// Robolectric runs in portrait, so of the three and five columns the span count is 3.
		Dashboard.settings(2, 3, 5);
		Dashboard.item(1, "http://a.example", 1, 1, 1);
		Dashboard.item(1, "http://b.example", 1, 2, 3);
		Dashboard.item(1, "http://c.example", 1, 0, 0);
		Dashboard.item(1, "http://d.example", 0, 0, 0);
		Dashboard.item(1, "http://e.example", 2, 1, 1);
		LauncherActivity activity = LauncherHost.launch();

		GridFragment page = LauncherHost.page(activity, 1);
		// With three columns, a at row 1 column 1 takes slot 0 and b at row 2 column 3 takes slot
		// (2-1)*3+(3-1) = 5; the unplaced c and the page-0 d fill gaps 1 and 2 in order, and 3 and
		// 4 stay empty.
		assertEquals(Arrays.asList("a.example", "c.example", "d.example", "-", "-", "b.example"),
				LauncherHost.slotLabels(page));
		assertEquals(3, ((GridLayoutManager) page.layoutManager).getSpanCount());
		assertEquals(Arrays.asList("e.example"), LauncherHost.slotLabels(LauncherHost.page(activity, 2)));
	}

	/**
	 * Slot rules: unplaced items beyond the gaps are left out, a page without positions has one
	 * slot, and placed items read out of order still take their slots.
	 */
	@Test
	public void slotRules() {
		Dashboard.settings(3, 2, 2);
		Dashboard.item(1, "http://a.example", 1, 1, 2);
		Dashboard.item(1, "http://b.example", 1, 0, 0);
		Dashboard.item(1, "http://c.example", 1, 0, 0);
		Dashboard.item(1, "http://d.example", 2, 0, 0);
		Dashboard.item(1, "http://e.example", 2, 0, 0);
		Dashboard.item(1, "http://f.example", 3, 3, 2);
		Dashboard.item(1, "http://g.example", 3, 0, 0);
		Dashboard.item(1, "http://h.example", 3, 1, 1);
		LauncherActivity activity = LauncherHost.launch();

		// In two columns a at row 1 column 2 is slot 1, which leaves one gap for b and none for c.
		assertEquals(Arrays.asList("b.example", "a.example"), LauncherHost.slotLabels(LauncherHost.page(activity, 1)));
		assertEquals(Arrays.asList("d.example"), LauncherHost.slotLabels(LauncherHost.page(activity, 2)));
		// f, read before h, still takes slot (3-1)*2+(2-1) = 5, so the page has six slots; h takes
		// slot 0, g the first gap, and slots 2 to 4 stay empty.
		assertEquals(Arrays.asList("h.example", "g.example", "-", "-", "-", "f.example"),
				LauncherHost.slotLabels(LauncherHost.page(activity, 3)));
	}

	/** A page's wallpaper from the dashboard, the greypowered drawable without one. */
	@Test
	public void wallpaperPerPage() {
		Dashboard.settings(2, 3, 3);
		Dashboard.wallpaper(2, "stubs/sample-wallpaper.png");
		Dashboard.item(1, "http://a.example", 1, 0, 0);
		LauncherActivity activity = LauncherHost.launch();

		// Page 1 has no wallpaper row, so it shows the fallback drawable's colour; page 2 shows
		// the sample file's.
		assertEquals(0xFF606060, pixel(LauncherHost.page(activity, 1)));
		assertEquals(0xFF00695C, pixel(LauncherHost.page(activity, 2)));
	}

	private static int pixel(GridFragment page) {
		return ((BitmapDrawable) page.gridImage.getDrawable()).getBitmap().getPixel(0, 0);
	}
}
