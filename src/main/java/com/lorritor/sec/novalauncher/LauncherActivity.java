/*
 * The launcher's home screen builds its pages from a content provider at three URIs.
 * loadPageSettings reads the page and column counts, loadWallPapers reads a page-to-image map and
 * sets an adapter on the pager, and a CursorLoader turns store-detail rows into LauncherItems in
 * onLoadFinished, which then posts setupPager to build the adapter, tabs and dots. These results
 * sit in public static fields that any class can read. One ContentObserver and a local
 * "Update_App_List" receiver rerun the loads when the provider data or installed packages change.
 * onPageSelected keeps one bottom dot highlighted for the visible page.
 */
package com.lorritor.sec.novalauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Main activity of the Launcher
 * 
 * Loads apps and shortcuts into the viewpager. 
 */
public class LauncherActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
	/**
	 * Set by loadPageSettings from provider rows; each starts at 0 and keeps its last value when
	 * its row is missing.
	 */
	public static int pageCount;
	public static int portraitColumns;
	public static int landscapeColumns;
	
	/**
	 * Page number to image_path, replaced by a new map on each loadWallPapers call; a later row
	 * with the same page number overwrites the earlier one.
	 */
	public static HashMap<Integer, String> wallPaperPaths = new HashMap<Integer, String>();
	/**
	 * Replaced by a new list on each onLoadFinished and holds only the rows that passed parsing
	 * and the checks there.
	 */
	public static ArrayList<LauncherItem> items = new ArrayList<LauncherItem>();
	/**
	 * WebViewActivity opens this address as its home page whenever it is not empty.
	 */
	public static String homeUrl = "http://www.kiosk-home.example/";

	private TabLayout tabLayout;
	private Context context;
	GridView gridView;

	private LinearLayout dotsContainer;
	private int dotCount;
	private ImageView dots[];
	LauncherPagerAdapter pagerAdapter;
	/**
	 * One observer serves all three provider URIs, and onChange tells them apart by the URI
	 * string. The Handler is built on the thread that constructs the activity, so callbacks run on
	 * the main thread.
	 */
	UriObserver contentObserver = new UriObserver(new Handler());
	private CustomViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// From here on, any thread that has no handler of its own sends uncaught exceptions to
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, LauncherActivity.class));

		gridView = findViewById(R.id.gridView1);
		context = this;

		requestStoragePermissions();

		if (ActivityCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_DENIED || 
				ActivityCompat.checkSelfPermission(context, permissions[1]) == PackageManager.PERMISSION_DENIED) {
			requestStoragePermissions();
		}

		// notifyForDescendants is true, so changes to child URIs arrive too, but onChange compares
		// the full URI and reloads only for these three exact paths.
		getContentResolver().registerContentObserver(
				Uri.parse("content://gemm.nova.dashboard.Provider/cte/StoreDetails"), true, contentObserver);

		getContentResolver().registerContentObserver(
				Uri.parse("content://gemm.nova.dashboard.Provider/cte/WallPaper"), true, contentObserver);

		getContentResolver().registerContentObserver(
				Uri.parse("content://gemm.nova.dashboard.Provider/cte/NumberOfPagesandColumns"), true, contentObserver);
		
		// pageCount must be read first, because loadWallPapers and later setupPager size the
		// adapter with it.
		loadPageSettings();
		loadWallPapers();
		loadStoreDetails();
		// Receives AppListner's package-change broadcasts and stays registered until onDestroy.
		LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter("Update_App_List"));
		
		showImei();
	}

	String [] permissions = {"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	Integer permissionRequestCode = 0;

	/**
	 * Requests permission to access the SD card and writing to it
	 */
	public void requestStoragePermissions() {
		ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request delivers no results
		if (requestCode == permissionRequestCode && grantResults.length > 0
				&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			int result = grantResults[0];
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Do nothing, we don't want the launcher to exit when the user hits 'back' button
	}

	/**
	 * Retrieves the IMEI number from the device and sets it in the bottom text of the activity,
	 * falling back to the serial number
	 */

	void showImei() {
		TextView tv = findViewById(R.id.textView_bottom_text);

		try {
			TelephonyManager mTelephonyMgr=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// getDeviceId can throw without phone-state permission; the catch, like a null id or
			// service, falls through to the serial number.
			if (mTelephonyMgr != null && mTelephonyMgr.getDeviceId() != null) {
				tv.setText("IMEI = " + mTelephonyMgr.getDeviceId());
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv.setText(Utils.getSerialNumber());
	}

	/**
	 * Loads the relevant store details and creates the list of items for the launcher
	 */
	private void loadStoreDetails() {
		// initLoader creates loader 1 on the first call and reuses it afterwards; the CursorLoader
		// watches its URI and delivers a fresh cursor to onLoadFinished when the data changes.
		getSupportLoaderManager().initLoader(1, null, this);
	}

	/**
	 * Initializes the pager, its tabs and the dots
	 */
	private void setupPager() {
		try {
		if (items != null) {
			dotsContainer = findViewById(R.id.viewPagerCountDots);
			tabLayout = findViewById(R.id.tab_layout);
			pager = findViewById(R.id.pager_introduction);

			// A new adapter on each call, sized by the pageCount read at that moment.
			pagerAdapter = new LauncherPagerAdapter(getSupportFragmentManager(), pageCount);

			pager.setAdapter(pagerAdapter);
			
			if(pageCount != 0) {
				// The limit keeps every page except the current one alive: with 4 pages it is 3,
				// so no page is torn down while swiping.
				pager.setOffscreenPageLimit(pageCount-1);
			}

			// Builds one tab per adapter page and keeps tab selection and pager position in step.
			tabLayout.setupWithViewPager(pager);
			
			// setOnPageChangeListener replaces any earlier listener, so repeated setupPager calls
			// don't stack onPageSelected callbacks.
			pager.setOnPageChangeListener(this);

			// Dots are built again when the page count changes. Otherwise they are reused, with
			// the selection reset to the first dot.
			if (dotCount != pagerAdapter.getCount()) {
				dotsContainer.removeAllViews();
				createDots();
			} else {

				if (dotCount > 0)
					dots[0].setImageDrawable
					(getResources().getDrawable(R.drawable.selecteditem_dot));

				for (int i = 1; i < dotCount; i++) {
					dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
				}
			}
		}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Creates the dots at the bottom of the Activity
	 */
	private void createDots() {
		// The count is stored so that setupPager can compare it with the next adapter's count and
		// rebuild only on a change.
		dotCount = pagerAdapter.getCount();

		dots = new ImageView[dotCount];

		for (int i = 0; i < dotCount; i++) {

			dots[i] = new ImageView(this);
			dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// The margins are raw pixels, not dp, so the spacing between dots changes with screen
			// density.
			params.setMargins(25, 30, 25, 15);

			dotsContainer.addView(dots[i], params);

		}

		if(dotCount > 0)
			dots[0].setImageDrawable
			(getResources().getDrawable(R.drawable.selecteditem_dot));

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//do nothing
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset before one is marked, so only the dot for the current page shows as
		// selected.
		for (int i = 0; i < dotCount; i++) {
			dots[i].setImageDrawable
			(getResources().getDrawable(R.drawable.nonselecteditem_dot));
		}

		// The position is below dotCount, because setupPager builds the dots again whenever the
		// adapter's page count changes.
		dots[position].setImageDrawable
		(getResources().getDrawable(R.drawable.selecteditem_dot));	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//do nothing
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		if(contentObserver != null){
			getContentResolver().unregisterContentObserver(contentObserver);
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);

		super.onDestroy();
		Utils.savePosition(this, 0);
		Log.d("ondestroy","ondestroyCalled");
	}

	public class UriObserver extends ContentObserver {

		public UriObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Older platforms call only this form, which forwards a null uri. The null becomes the
			// string "null" and matches none of the three paths, so nothing reloads.
			this.onChange(selfChange, null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) { 
			Log.d("myobserver",uri+"");
			if((uri+"").equalsIgnoreCase("content://gemm.nova.dashboard.Provider/cte/NumberOfPagesandColumns")){
				loadPageSettings();	
			}
			if((uri+"").equalsIgnoreCase("content://gemm.nova.dashboard.Provider/cte/WallPaper")){
				loadWallPapers();
			}
			if((uri+"").equalsIgnoreCase("content://gemm.nova.dashboard.Provider/cte/StoreDetails")){
				loadStoreDetails();	
			}
		}
	}

	/**
	 * Loads the wallpaper path of each page from the database and refreshes the pager
	 */
	private void loadWallPapers() {
		String mWallPaperPath="";
		Integer pageNumber=0;
		// The map is replaced before the query, so a failed query leaves it empty rather than
		// holding old paths.
		wallPaperPaths = new HashMap<Integer, String>();

		try {
			Cursor mWallPaperCursor = getContentResolver().query(Uri.parse("content://gemm.nova.dashboard.Provider/cte/WallPaper"), null, null, null, null);
			if( mWallPaperCursor != null  ) {
				// On an empty cursor, moveToFirst leaves it past the last row, so the body never
				// runs.
				for (mWallPaperCursor.moveToFirst(); !mWallPaperCursor.isAfterLast(); mWallPaperCursor.moveToNext()) {                   
					try {
						mWallPaperPath = mWallPaperCursor.getString
								(mWallPaperCursor.getColumnIndex("image_path"));
						DebugLog.print(" mWallPaperPath "+mWallPaperPath);
						pageNumber = mWallPaperCursor.getInt
								(mWallPaperCursor.getColumnIndex("page_number"));
						wallPaperPaths.put(pageNumber, mWallPaperPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mWallPaperCursor.close();

				// When this runs from onCreate, setupPager has not run yet, so the pager field is
				// still null and is looked up here.
				if(pager == null) {
					pager = findViewById(R.id.pager_introduction);
				}

				// An existing adapter is reused even if pageCount has changed since it was built.
				// setAdapter still runs, so the pager drops its pages and creates them again.
				if(pagerAdapter == null) {
					pagerAdapter = new LauncherPagerAdapter(getSupportFragmentManager(), pageCount);
				}
				
				if(pager != null) {
					pager.setAdapter(pagerAdapter);
					
					if(pageCount != 0) {
						pager.setOffscreenPageLimit(pageCount-1);
					}
				}
			}

		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public BroadcastReceiver updateReceiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// AppListner sends "Unknown" when the intent's data has no package part, and such
			// broadcasts trigger no reload.
			if(!intent.getStringExtra("package").equals("Unknown")){
				loadPageSettings();
				loadWallPapers();
				loadStoreDetails();
			}
		}
	};
	
	/**
	 * Loads and specifies the number of pages and the number of columns for each page in portrait and landscape
	 * orientations
	 */
	private void loadPageSettings() {
		try { 
			Cursor mCursor = getContentResolver().query(Uri.parse
					("content://gemm.nova.dashboard.Provider/cte/NumberOfPagesandColumns"), null, null, null, null);

			if( mCursor != null  ) {
				for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {                   
					try {
						// Each row pairs a row_id key with an integer in column_value, and keys
						// not listed here are ignored. For example, the row number_of_pages/3 sets
						// pageCount to 3.
						if(mCursor.getString(mCursor.getColumnIndex("row_id"))
								.equalsIgnoreCase("number_of_pages")) {
							pageCount = mCursor.getInt(mCursor.getColumnIndex("column_value"));
						}
						if(mCursor.getString(mCursor.getColumnIndex("row_id"))
								.equalsIgnoreCase("number_of_columns_portrait")) {
							portraitColumns = mCursor.getInt(mCursor.getColumnIndex("column_value"));
						}
						if(mCursor.getString(mCursor.getColumnIndex("row_id"))
								.equalsIgnoreCase("number_of_columns_landscape")) {
							landscapeColumns = mCursor.getInt(mCursor.getColumnIndex("column_value"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Creates the loader for the store details */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, 
				Uri.parse("content://gemm.nova.dashboard.Provider/cte/StoreDetails"), null, null, null, null);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	/** Main functionality
	 * 
	 * When the load manager finishes loading the cursor with the StoreDetails information, 
	 * we process and create the list of items that will be shown. For each icon, all the 
	 * necessary data like package name, app name, page number and position is set.
	 * The data is retrieved from each row of the StoredDetails table.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		items = new ArrayList<LauncherItem>();
		
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				LauncherItem item = new LauncherItem();
				try {
					String itemJson = c.getString(c.getColumnIndex("item_details"));
					JSONObject storeData = new JSONObject(itemJson);
					String pkgName = storeData.getString("urlPath");

					String appName;

					// Type 3 rows name a package. The row is dropped when Utils.getAppLabel
					// answers "Unknown" or the icon can't be loaded. Other types keep urlPath as
					// given and take their label from Utils.getLastHostSegment.
					if (storeData.getInt("type") == 3) {

						if(pkgName == null || pkgName.isEmpty()) {
							Log.i("Dashboard","Wrong package name");
							// Each skip must advance the cursor itself, because continue bypasses
							// the moveToNext at the loop's end; without it the same row would be
							// read forever.
							c.moveToNext();
							continue;
						}

						appName = Utils.getAppLabel(pkgName, context);
						if (appName.contentEquals("Unknown")) {
							Log.i("Dashboard","App name unknown");
							c.moveToNext();
							continue;
						} else {
							try {
								item.setImage(context.getPackageManager().getApplicationIcon(pkgName));
							} catch (Exception e) {
								Log.i("Dashboard","Exception in extract icon");
								e.printStackTrace();
								c.moveToNext();
								continue;
							}
						}
					} else {
						if (pkgName == null || pkgName.isEmpty()) {
							c.moveToNext();
							continue;
						}

						appName = Utils.getLastHostSegment(pkgName);
					}

					// pageNumber is required: getInt throws when it is missing, and the outer
					// catch then drops the row. position, rowNumber and columnNumber are optional
					// and are only logged when they fail.
					item.setPageNumber(storeData.getInt("pageNumber"));

					try {
						if (storeData.has("position"))
							item.setPosition(Integer.parseInt(storeData.getString("position")));
					} catch (Exception e) {
						e.printStackTrace();
					}

					item.setType(storeData.getString("type"));
					item.setLabel(appName);
					item.setUrlPath(pkgName);

					try {
						if (storeData.has("rowNumber"))
							item.setColumn(Integer.parseInt(storeData.getString("rowNumber")));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (storeData.has("columnNumber"))
							item.setRow(Integer.parseInt(storeData.getString("columnNumber")));

					} catch (Exception e) {
						e.printStackTrace();
					}

					items.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}

			// setupPager runs only when at least one item survived; with none, the pager keeps its
			// previous state. Posting to a Handler defers the call until onLoadFinished has
			// returned and the main looper handles the message.
			if (items.size() != 0) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						setupPager();
					}
				}
				.sendEmptyMessage(0);
			}
		}
	}
}
