/*
 * Feeds the analyzer two hand-built frames through dynamic proxies of ImageProxy and PlaneProxy:
 * one holds a QR code and one is blank. It checks that only the first reaches the listener and
 * that both are closed. Every row is padded past the width, so the test fails if the analyzer
 * ignores the row stride.
 */
package analyzer;

import static org.junit.Assert.assertEquals;

import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QrCodeAnalyzerTest {
    private static final int SIZE = 200;
    /**
     * Eight bytes of padding per row. An analyzer reading rows SIZE bytes apart would see each row
     * drift eight more pixels against the one above, and would find no code.
     */
    private static final int ROW_STRIDE = 208;

    private final List<String> scanned = new ArrayList<>();
    private int closed;

    /** A camera frame whose luminance rows are padded to ROW_STRIDE with black. */
    private ImageProxy frame(BitMatrix code) {
        byte[] luminance = new byte[ROW_STRIDE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Dark modules become 0 and everything else becomes 255, while the padding bytes
                // stay 0.
                luminance[y * ROW_STRIDE + x] = (byte) (code != null && code.get(x, y) ? 0 : 255);
            }
        }
        ImageProxy.PlaneProxy plane = (ImageProxy.PlaneProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ImageProxy.PlaneProxy.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getBuffer": return ByteBuffer.wrap(luminance);
                        case "getRowStride": return ROW_STRIDE;
                        default: return 1;
                    }
                });
        return (ImageProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ImageProxy.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWidth":
                        case "getHeight": return SIZE;
                        case "getPlanes": return new ImageProxy.PlaneProxy[] {plane};
                        case "close": closed++; return null;
                        // Any frame call besides these four fails the test, so analyze may use
                        // only them.
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void aFrameWithACodeGivesItsTextAndAFrameWithoutGivesNothing() throws Exception {
        QrCodeAnalyzer analyzer = new QrCodeAnalyzer(scanned::add);
        analyzer.analyze(frame(new QRCodeWriter().encode("https://math.edu-publisher.example/p7",
                BarcodeFormat.QR_CODE, SIZE, SIZE)));
        analyzer.analyze(frame(null));

        assertEquals(Arrays.asList("https://math.edu-publisher.example/p7"), scanned);
        // Two closes show that the frame without a code is closed as well.
        assertEquals(2, closed);
    }
}
