package app.ui;

import android.app.Activity;

import app.device.DeviceUtils;

/**
 * Screen size tests for layouts.
 */
public final class ScreenUtils
{
    public static boolean isSmallScreen(Activity activity) { return !DeviceUtils.isWide(activity); }
}
