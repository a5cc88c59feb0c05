/*
 * Checks three things in AppInfoUtils under Robolectric: which permissions are still denied, the
 * version record built from the installed package, and which active network counts as connected.
 * PhoneHost.prepare supplies the Wi-Fi network and signing certificate that the last two need.
 */
package app.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;

import kr.co.cytavo.hbqr.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getDeniedPermissionsListsOnlyThoseNotGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted just above and POST_NOTIFICATIONS is not, so only the latter comes
        // back, in the order asked.
        ArrayList<String> asked = new ArrayList<>(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS));
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), AppInfoUtils.getDeniedPermissions(app, asked));
    }

    @Test
    public void getVersionInfoGivesCodeNameApkHashAndSignature() throws Exception {
        PhoneHost.prepare();
        // Serializing through Gson turns the result's field names into the JSON keys read below.
        JsonObject version = new Gson().toJsonTree(AppInfoUtils.getVersionInfo(app)).getAsJsonObject();

        assertEquals(1, version.get("code").getAsInt());
        assertEquals("1.0", version.get("name").getAsString());
        byte[] apk = Files.readAllBytes(Paths.get(app.getApplicationInfo().sourceDir));
        // HexFormat.of() writes lowercase hex with no separators, so the APK hash must use that
        // same form.
        String apkSha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA1").digest(apk));
        assertEquals(apkSha1, version.get("apkSha1").getAsString());
        byte[] cert = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).signatures[0].toByteArray();
        String sign = Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(cert), Base64.NO_WRAP);
        // A SHA-1 digest is 20 bytes. Base64 without line wrapping turns 20 bytes into 28
        // characters: seven groups of four, with the last group padded.
        assertEquals(28, sign.length());
        assertEquals(sign, version.get("sign").getAsString());
    }

    @Test
    public void onlyWifiOrMobileCountsAsConnected() {
        PhoneHost.prepare();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The Wi-Fi network from prepare counts as connected, while an active Ethernet network and
        // no active network both count as not connected.
        assertTrue(AppInfoUtils.isNetworkConnected(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(AppInfoUtils.isNetworkConnected(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppInfoUtils.isNetworkConnected(app));
    }
}
