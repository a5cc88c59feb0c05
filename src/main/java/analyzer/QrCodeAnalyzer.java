/*
 * Copies the Y plane of each frame into a tightly packed array, wraps it as a ZXing luminance
 * source with a hybrid binarizer, and decodes it with one reader that is kept for all frames and
 * limited to QR codes at construction. The listener runs on whichever thread calls analyze, once
 * for each frame that decodes.
 */
package analyzer;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.function.Consumer;

/**
 * Decodes a QR code from each camera frame's luminance plane and hands its text to the listener.
 * A frame with no code passes silently.
 */
public class QrCodeAnalyzer implements ImageAnalysis.Analyzer {
    private final Consumer<String> listener;
    private final MultiFormatReader reader = new MultiFormatReader();

    public QrCodeAnalyzer(Consumer<String> listener) {
        this.listener = listener;
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                Collections.singletonList(BarcodeFormat.QR_CODE)));
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
            ByteBuffer buffer = yPlane.getBuffer();
            int rowStride = yPlane.getRowStride();

            // Rows may be padded past the width: copy each row's first width bytes.
            byte[] luminance = new byte[width * height];
            for (int row = 0; row < height; row++) {
                // Row r starts at r * rowStride in the plane but at r * width in the copy. With
                // width 200 and stride 208, row 1 reads plane bytes 208 to 407 into copy bytes 200
                // to 399.
                buffer.position(row * rowStride);
                buffer.get(luminance, row * width, width);
            }

            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set in the constructor, while plain decode would
            // clear them before every frame.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            listener.accept(text);
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
            // Closing lets the camera deliver the next frame. Because it sits in finally, it
            // happens even when decoding throws something other than NotFoundException.
            image.close();
        }
    }
}
