package com.lorritor.sec.novalauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * BroadcastReceiver to handle package related events.
 * 
 * Uses LocalBroadcastManager to send "Update_App_List" intents
 */
public class AppListner extends BroadcastReceiver {

	/**
	 * Broadcasts a UI update and sends the name of the affected package
	 * locally through LocalBroadcastManager
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, such as an intent that carries no data URI, is printed and swallowed, so
		// the receiver itself never fails.
		try {
			Intent uiUpdateIntent = new Intent("com.lorritor.sec.novalauncher.UPDATE_UI");
			context.sendBroadcast(uiUpdateIntent);

			// "Unknown" is kept when the URI has no scheme-specific part, and the activity's
			// updateReceiver skips its reload for exactly that value.
			String packageName="Unknown";
			if (intent.getData().getSchemeSpecificPart() != null) 
				packageName = intent.getData().getSchemeSpecificPart();

			Intent localIntent = new Intent("Update_App_List")
			.putExtra("package", packageName);
			LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
			Log.i("Receiver","AppListUpdating");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
