package app.device;

import android.content.Context;

/**
 * Screen class of the device.
 */
public final class DeviceUtils
{
    /**
     * True when the current screen is at least 600dp wide (a tablet, or a large phone on its side).
     */
    public static boolean isWide(Context context)
    {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }
}
