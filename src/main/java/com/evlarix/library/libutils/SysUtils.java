/*
 * Static helpers that read device details for the game layer: a pipe-joined build summary, the raw
 * ANDROID_ID from the Cocos activity's resolver, and a vibration of a given length.
 */
package com.evlarix.library.libutils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SysUtils {
	private static String TAG = "SysUtils";

	public static String getDeviceInfos() {
		// Seven fields in fixed order, maker|model|SDK int|release|ABI|ABI2|host; splitting on |
		// reads them back.
		return android.os.Build.MANUFACTURER + "|"
				+ android.os.Build.MODEL + "|" + android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.VERSION.RELEASE
				+ "|" + android.os.Build.CPU_ABI + "|" + android.os.Build.CPU_ABI2
				+ "|" + android.os.Build.HOST;
	}

	public static final String getUDID() {
		Context context = Cocos2dxActivity.getContext();
		ContentResolver cr = context.getContentResolver();
		String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		Log.d(TAG, "androidId:" + androidId);
		return androidId;
	}

	public static void vibrate(long time) {
		Context context = Cocos2dxActivity.getContext();
		Vibrator vibrator = (Vibrator)context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is in milliseconds, as the platform Vibrator.vibrate(long) defines it.
		vibrator.vibrate(time);
	}

}
