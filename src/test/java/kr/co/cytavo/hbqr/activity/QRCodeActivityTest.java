package kr.co.cytavo.hbqr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    private static boolean cameraFailureLogged() {
        return ShadowLog.getLogsForTag("QRCodeActivity").stream().anyMatch(log -> log.msg.contains("카메라 시작 실패"));
    }

    @Test
    public void opensWithThePreviewAndADecodedValueOpensTheWebScreen() throws Exception {
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        assertNotNull(controller.get().findViewById(R.id.previewView));
        assertNotNull(controller.get().findViewById(R.id.scan_guide_overlay));

        // The camera provider answers from CameraX's own threads; the host has no camera, so binding
        // fails and is logged.
        for (int i = 0; i < 250 && !cameraFailureLogged(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cameraFailureLogged());

        // The analyzer hands a decoded value over on its own thread.
        Method onQrCodeScanned = QRCodeActivity.class.getDeclaredMethod("onQrCodeScanned", String.class);
        onQrCodeScanned.setAccessible(true);
        Thread analysis = new Thread(() -> {
            try {
                onQrCodeScanned.invoke(controller.get(), "https://math.edu-publisher.example/q2");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        analysis.start();
        analysis.join();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://math.edu-publisher.example/q2", next.getStringExtra("url"));
        controller.pause().stop().destroy();
    }
}
