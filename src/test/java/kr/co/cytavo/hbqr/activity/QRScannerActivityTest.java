/*
 * Tests QRScannerActivity, whose content view is a ZXingScannerView. One test registers a back
 * camera, waits for the view to add its children, and builds an NV21 frame with a generated QR
 * code inside the view's framing rect. It passes that frame to onPreviewFrame and expects
 * MainActivity to start with the code's text as the url extra. The other test presses back twice:
 * the negative button of the exit dialog keeps the activity, and the positive one finishes it.
 */
package kr.co.cytavo.hbqr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import kr.co.cytavo.hbqr.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    @Test
    public void aScannedFrameOpensTheWebScreenWithItsUrl() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as facing back, so the view and Camera.open(0) below have a
        // camera to use.
        ShadowCamera.addCameraInfo(0, back);
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        ZXingScannerView scannerView =
                (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The view opens the camera on its own thread, then lays out its preview and view finder on the
        // main looper.
        for (int i = 0; i < 100 && scannerView.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An NV21 frame of white with neutral chroma, and a QR code in the middle of the part that the
        // view decodes: its framing rect.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // NV21 holds width*height luma bytes, then half as many interleaved chroma bytes, where
        // 128 means no color; a 640x480 preview gives 307200 + 153600 = 460800 bytes.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Rect crop = scannerView.getFramingRectInPreview(size.width, size.height);
        int side = 160;
        BitMatrix code = new QRCodeWriter().encode("https://calc.edu-publisher.example/q1", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // A pixel's luma sits at row * width + column, and the code's corner is the rect's
                // centre less 80 on each axis; dark modules become 0 and light ones 255.
                frame[(crop.centerY() - side / 2 + y) * size.width + crop.centerX() - side / 2 + x] =
                        (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        scannerView.onPreviewFrame(frame, camera);
        // Runs what the view posted to the main looper after decoding.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://calc.edu-publisher.example/q1", next.getStringExtra("url"));
    }

    @Test
    public void backAsksWhetherToExit() {
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_exit_app), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
        activity.onBackPressed();
        // The second back press shows a fresh dialog, and its positive button finishes the
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
