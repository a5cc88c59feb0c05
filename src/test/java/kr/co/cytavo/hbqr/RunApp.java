/*
 * Drives the app screen by screen. It launches SplashActivity with either a launcher intent or a
 * view intent carrying hbqr.url, and lets each screen run. It grants any permission a screen asks
 * for, then builds the next in-app activity that screen starts, until a screen starts none. Log
 * output goes to standard output through ShadowLog.
 */
package kr.co.cytavo.hbqr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import kr.co.cytavo.hbqr.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as a phone's launcher does, and prints each screen that opens
 * and the app's log lines. Kept out of the normal test run:
 * mvn -B test -Dtest=RunApp [-Dhbqr.url=URL] [-Dhbqr.database=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        PhoneHost.prepare();
        String url = System.getProperty("hbqr.url");
        Intent intent = url == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("hbqr://open?url=" + Uri.encode(url)));
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        while (screen != null) {
            System.out.println("== screen: " + screen.getClass().getSimpleName());
            // Advancing the clock 1.5 seconds lets work that the screen posted, including delayed
            // work, run before the permission check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null) {
                // The user taps Allow.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // The result is delivered by hand because Robolectric records a permission request
                // without answering it.
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            shadowOf(Looper.getMainLooper()).idle();

            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents with no component and intents aimed at other packages, such as a browser,
            // are skipped. Only the first started activity of this package becomes the next
            // screen.
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(screen.getPackageName()))) {
                next = shadowOf(screen).getNextStartedActivity();
            }
            screen = next == null ? null : Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
    }
}
