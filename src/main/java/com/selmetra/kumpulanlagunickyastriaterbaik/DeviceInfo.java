package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device's screen, for layouts that adapt to it.
 */
final class DeviceInfo {
	private DeviceInfo() {
	}

	/** True on a large or extra-large screen. */
	static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The screen's width in pixels. */
	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
