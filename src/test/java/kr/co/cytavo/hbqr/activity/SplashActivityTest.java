package kr.co.cytavo.hbqr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import kr.co.cytavo.hbqr.PhoneHost;
import kr.co.cytavo.hbqr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Version tree whose record 1 has lastest set to true, the case the tests treat as up to date.
     */
    private static final String LATEST = "{\"version\": {\"1\": {\"lastest\": true}}}";

    @Before
    public void setUp() {
        PhoneHost.prepare();
        // Both permissions are granted up front, so only a test that denies one sees a request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        System.clearProperty("hbqr.database");
    }

    /** Starts the splash screen and idles through the splash delay and the version check. */
    private static SplashActivity start(Intent intent) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void launcherOpensWithItsLayout() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void latestVersionOpensTheScannerOrTheDeepLink() throws Exception {
        PhoneHost.database(LATEST);
        SplashActivity activity = start(launcher());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Intent deepLink = new Intent(Intent.ACTION_VIEW,
                Uri.parse("hbqr://open?url=" + Uri.encode("https://calc.edu-publisher.example/a?b=1")));
        activity = start(deepLink);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://calc.edu-publisher.example/a?b=1", next.getStringExtra("url"));
    }

    @Test
    public void oldVersionShowsTheUpdateDialog() throws Exception {
        PhoneHost.database("{\"version\": {\"1\": {\"lastest\": false}}}");
        SplashActivity activity = start(launcher());
        assertEquals(activity.getString(R.string.message_lastest_version), dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingOrUnmappableRecordShowsTheLoadingError() throws Exception {
        // Only key 2 exists, so the snapshot at record 1 does not exist.
        PhoneHost.database("{\"version\": {\"2\": {\"lastest\": true}}}");
        SplashActivity activity = start(launcher());
        assertEquals(activity.getString(R.string.error_version_loading_timeout), dialogMessage());

        PhoneHost.database("{\"version\": {\"1\": \"latest\"}}");
        activity = start(launcher());
        assertEquals(activity.getString(R.string.error_version_loading_timeout), dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheOfflineError() throws Exception {
        PhoneHost.database(LATEST);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        SplashActivity activity = start(launcher());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(activity.getString(R.string.error_device_offline), dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedCameraShowsThePermissionDialog() throws Exception {
        PhoneHost.database(LATEST);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity activity = start(launcher());
        // The cast selects the ShadowActivity overload of shadowOf, which records requested
        // permissions.
        String[] asked = shadowOf((Activity) activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // Robolectric does not answer permission requests itself, so the refusal is replayed by
        // hand with the request code this test assumes.
        activity.onRequestPermissionsResult(10000, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.message_permission_request), dialogMessage());
    }
}
