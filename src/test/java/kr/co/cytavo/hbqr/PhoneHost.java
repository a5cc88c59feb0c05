/*
 * Sets up the Robolectric host before a test or RunApp starts the app. prepare installs an active
 * Wi-Fi network and a signing certificate on the app's own package. database writes JSON to a
 * temporary file and names that file in a system property.
 */
package kr.co.cytavo.hbqr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Gives the Robolectric host what a phone has, for the tests and the run. */
public final class PhoneHost {
    /** An active Wi-Fi network and the installed APK's signing certificate. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The internal mutable PackageInfo is the object the package manager hands out, so
        // replacing its signatures changes what the app reads.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("308201a53082010ea003020102")};
    }

    /** Points the database stand-in at a new file holding json. */
    public static void database(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // A system property lasts for the whole JVM, so every later test in the same run sees this
        // file.
        System.setProperty("hbqr.database", file.getPath());
    }
}
