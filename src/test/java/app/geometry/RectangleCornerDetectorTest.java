/*
 * Checks two things about the detector. It finds the four corners of a rectangle drawn in a binary
 * image. It throws NotFoundException when there is no rectangle, or when it is built with what the
 * test calls a start outside the image.
 */
package app.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class RectangleCornerDetectorTest {

    /** A 100 x 100 image with the one-pixel outline of the rectangle (20, 30) to (79, 69). */
    private static BitMatrix outline() {
        BitMatrix image = new BitMatrix(100, 100);
        // setRegion takes left, top, width and height, so the edges lie on rows 30 and 69 and on
        // columns 20 and 79.
        image.setRegion(20, 30, 60, 1);
        image.setRegion(20, 69, 60, 1);
        image.setRegion(20, 30, 1, 40);
        image.setRegion(79, 30, 1, 40);
        return image;
    }

    @Test
    public void detectFindsTheFourCornersOfAnOutline() throws Exception {
        ResultPoint[] corners = new RectangleCornerDetector(outline()).detect();
        // Each corner is moved one pixel inward.
        ResultPoint[] expected = {
            new ResultPoint(21, 31), new ResultPoint(21, 68), new ResultPoint(78, 31), new ResultPoint(78, 68)};
        // The order is top-left, bottom-left, top-right, bottom-right: 20 + 1 = 21, 30 + 1 = 31,
        // 69 - 1 = 68 and 79 - 1 = 78.
        assertArrayEquals(expected, corners);
    }

    @Test
    public void noRectangleOrAStartOutsideTheImageIsNotFound() throws Exception {
        RectangleCornerDetector blank = new RectangleCornerDetector(new BitMatrix(100, 100));
        assertThrows(NotFoundException.class, blank::detect);
        // Here the constructor itself throws, before detect is ever called.
        assertThrows(NotFoundException.class, () -> new RectangleCornerDetector(outline(), 10, 3, 50));
    }
}
