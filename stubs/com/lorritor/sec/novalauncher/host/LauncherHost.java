/*
 * Stand-in for the kiosk device: the start of the launcher under Robolectric, which plays the
 * Android device (installed packages, telephony, alarms, web engine). It registers the
 * DashboardProvider stand-in for both outside authorities, fills it from a dashboard data file
 * (-Ddashboard=..., default stubs/sample-dashboard.json), installs the packages that the file lists,
 * starts LauncherActivity, prints what the home screen shows and saves a screenshot
 * (-Dscreenshot=..., default target/launcher.png). Run: mvn -B test -Dtest=LauncherHost
 */
package com.lorritor.sec.novalauncher.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorritor.sec.novalauncher.GridFragment;
import com.lorritor.sec.novalauncher.LauncherActivity;
import com.lorritor.sec.novalauncher.R;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherHost {

	public static final String DASHBOARD = "content://gemm.nova.dashboard.Provider/";
	public static final String HOME_URL = "content://com.superkiosk.ospolice.superlockpro.HomeURLProvider/hurl";

	@Test
	public void start() throws Exception {
		registerStandIns();
		load(System.getProperty("dashboard", "stubs/sample-dashboard.json"));
		LauncherActivity activity = launch();

		TabLayout tabs = activity.findViewById(R.id.tab_layout);
		LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);
		System.out.println("Pages: " + LauncherActivity.pageCount + " (tabs " + tabs.getTabCount()
				+ ", dots " + dots.getChildCount() + ")");
		for (int number = 1; number <= LauncherActivity.pageCount; number++) {
			System.out.println("Page " + number + ": " + String.join(" | ", slotLabels(page(activity, number))));
		}
		System.out.println("Bottom line: " + ((TextView) activity.findViewById(R.id.textView_bottom_text)).getText());

		String screenshot = System.getProperty("screenshot", "target/launcher.png");
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(screenshot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + screenshot);
	}

	public static GridFragment page(LauncherActivity activity, int number) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof GridFragment && ((GridFragment) fragment).pageNumber == number) {
				return (GridFragment) fragment;
			}
		}
		throw new IllegalStateException("no page " + number);
	}

	/** The label shown in each slot of a page, "-" for an empty slot. */
	public static ArrayList<String> slotLabels(GridFragment page) {
		RecyclerView grid = page.getView().findViewById(R.id.recycler_view);
		ArrayList<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
			TextView text = holder == null ? null : holder.itemView.findViewById(R.id.item_text);
			labels.add(text == null ? "(off screen)" : text.getVisibility() == View.VISIBLE ? text.getText().toString() : "-");
		}
		return labels;
	}

	public static void registerStandIns() {
		Robolectric.setupContentProvider(DashboardProvider.class, Uri.parse(DASHBOARD).getAuthority());
		Robolectric.setupContentProvider(DashboardProvider.class, Uri.parse(HOME_URL).getAuthority());
	}

	/**
	 * Reads a data file: "packages" lists the installed apps ({"name", "label"}), every other key is
	 * a content URI whose rows are inserted; an object value is stored as its JSON text.
	 */
	public static void load(String path) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
		for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
			String key = keys.next();
			JSONArray rows = data.getJSONArray(key);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (key.equals("packages")) {
					install(row.getString("name"), row.getString("label"));
					continue;
				}
				ContentValues values = new ContentValues();
				for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
					String column = columns.next();
					values.put(column, String.valueOf(row.get(column)));
				}
				insert(key, values);
			}
		}
	}

	public static void insert(String uri, ContentValues values) {
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
	}

	/**
	 * Every package installed here gets the same fixed solid-colour icon, only a non-localized
	 * label and no activities, unlike a device, where the package manager gives each app its own
	 * icon and components.
	 */
	public static PackageInfo install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(info);
		packages.setApplicationIcon(packageName, new ColorDrawable(0xFF8E24AA));
		return info;
	}

	/**
	 * Starts the launcher and waits for its loader. The launcher's crash handler restarts the app
	 * and exits the JVM, so it is taken out again.
	 */
	public static LauncherActivity launch() {
		LauncherActivity.items = new ArrayList<>();
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(null);
		idleUntil(() -> !LauncherActivity.items.isEmpty());
		return activity;
	}

	/** Runs the main looper, giving background threads time, until done or about four seconds. */
	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
