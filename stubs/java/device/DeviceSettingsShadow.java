/*
 * Stand-in for the device's secure settings under Robolectric (the app's host): a real device
 * always has an ANDROID_ID, which AppController hashes into the device code. Robolectric has
 * none, so this shadow answers the one given by the system property device.android_id (default
 * "a1b2c3d4e5f60718"). Registered in src/test/resources/robolectric.properties.
 */
package device;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

@Implements(Settings.Secure.class)
public class DeviceSettingsShadow extends ShadowSettings.ShadowSecure {
    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        return getStringForUser(resolver, name, 0);
    }

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int user) {
        String value = ShadowSettings.ShadowSecure.getStringForUser(resolver, name, user);
        if (value == null && Settings.Secure.ANDROID_ID.equals(name)) {
            return System.getProperty("device.android_id", "a1b2c3d4e5f60718");
        }
        return value;
    }
}
