/*
 * Drives QRCodeActivity under Robolectric on a host with no camera, where each camera start ends
 * in a logged binding failure. The test counts those log lines to know a start has finished before
 * it feeds values. Decoded values reach the private onQrCodeScanned by reflection from a separate
 * thread, as the analyzer would send them. The started intents are then read back: two equal
 * values start MainActivity once, and after pause and resume a new value starts it again.
 */
package kr.co.cytavo.hbqr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import kr.co.cytavo.hbqr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    private static long cameraFailuresLogged() {
        // Counts lines under the tag QRCodeActivity whose message holds the failure text; the test
        // expects one such line per camera start.
        return ShadowLog.getLogsForTag("QRCodeActivity").stream().filter(log -> log.msg.contains("카메라 시작 실패")).count();
    }

    // The camera provider answers from CameraX's own threads; the host has no camera, so binding
    // fails and is logged.
    private static void awaitCameraFailures(long count) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds, idling the main looper each round; the
        // assert below then fails on a missed failure or an extra one.
        for (int i = 0; i < 250 && cameraFailuresLogged() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, cameraFailuresLogged());
    }

    // The analyzer hands decoded values over on its own thread, frame after frame.
    private static void scanOnTheAnalysisThread(QRCodeActivity activity, String... values) throws Exception {
        Method onQrCodeScanned = QRCodeActivity.class.getDeclaredMethod("onQrCodeScanned", String.class);
        onQrCodeScanned.setAccessible(true);
        Thread analysis = new Thread(() -> {
            try {
                for (String value : values) {
                    onQrCodeScanned.invoke(activity, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        analysis.start();
        // Joining first means every value has been handed over before the main looper runs what
        // they posted.
        analysis.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithThePreviewAndADecodedValueOpensTheWebScreenOnce() throws Exception {
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        assertNotNull(controller.get().findViewById(R.id.previewView));
        assertNotNull(controller.get().findViewById(R.id.scan_guide_overlay));

        awaitCameraFailures(1);

        scanOnTheAnalysisThread(controller.get(), "https://math.edu-publisher.example/q2", "https://math.edu-publisher.example/q2");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://math.edu-publisher.example/q2", next.getStringExtra("url"));
        // The second, equal value started nothing more.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Back on the scanner, the camera starts again and the next code opens the web screen.
        controller.pause().resume();
        awaitCameraFailures(2);
        scanOnTheAnalysisThread(controller.get(), "https://math.edu-publisher.example/q3");
        assertEquals("https://math.edu-publisher.example/q3", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("url"));
        controller.pause().stop().destroy();
    }
}
