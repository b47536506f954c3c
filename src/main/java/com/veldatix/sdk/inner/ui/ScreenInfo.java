/*
 * Static holder for display width, height, orientation and density. initScreenInfo fills these
 * values, and BaseDialog.calculateSize reads them when it sizes a dialog. Until initScreenInfo is
 * called, orientation stays -1 and the sizes and density stay zero.
 */
package com.veldatix.sdk.inner.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;

public class ScreenInfo {
	// -1 = 未初始化, 0 = 横屏, 1 = 竖屏
	public static int orientation = -1;
	public static boolean isCompact = false;
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static float densityDpi;
	public static boolean isLoggingEnabled = false;
	public static HashMap<Long, String> downloadFiles = new HashMap<Long, String>();
	public static String lastText = "";
	public static long lastTime = 0;

	public static void initScreenInfo(Context ctx) {
		WindowManager windowService = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// Only a width strictly greater than the height counts as landscape (0); a square screen
		// counts as portrait (1).
		orientation = (windowService.getDefaultDisplay().getWidth() > windowService.getDefaultDisplay().getHeight()) ? 0
				: 1;
		screenWidth = windowService.getDefaultDisplay().getWidth();
		screenHeight = windowService.getDefaultDisplay().getHeight();
		// Density comes from the application context's metrics, while width and height come from
		// the window service's default display.
		DisplayMetrics metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
		density = metrics.density;
		densityDpi = metrics.densityDpi;
	}

}
