package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.db.ops.DialogHelper;
import app.settings.AppSettings;

import com.gallatec.testcentreclient.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.StandInCrypto;

/** The app's request cipher and key against the stand-in's copy of the scheme. */
@RunWith(RobolectricTestRunner.class)
public class RequestCipherTest {
    @Test
    public void appAndStandInReadEachOthersBodies() throws Exception {
        Harness.useStandIns();
        ApiClient client = new ApiClient();
        client.sendSigned("settings/update", new HashMap<>(), null);
        String key = StandInCrypto.lanKey(AppSettings.deviceCode);
        assertEquals(key, client.key);
        String text = "{\"name\":\"Ngozi Ádébáyọ̀\",\"address\":\"12 Quay Street, Port Ellis\",\"score\":97.5}";
        assertEquals(text, StandInCrypto.decrypt(DialogHelper.encrypt(text, key), key));
        assertEquals(text, DialogHelper.decrypt(StandInCrypto.encrypt(text, key), key));
        // content files: DES, the 8-character key is the IV too, Base64 with line breaks
        String notes = text + text + text;
        assertEquals(notes, DialogHelper.decrypt(StandInCrypto.encryptContent(notes, "k3y-8chr"), "k3y-8chr", "k3y-8chr"));
        // another device's key does not read the body
        String read;
        try {
            read = StandInCrypto.decrypt(DialogHelper.encrypt(text, key), StandInCrypto.lanKey("another-device-code"));
        } catch (Exception e) {
            read = null;
        }
        assertNotEquals(text, read);
    }
}
