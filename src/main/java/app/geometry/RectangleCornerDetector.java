package app.geometry;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * This class attempts to find 4 corners of a rectangle on an image containing
 * rectangle objects.
 */
public final class RectangleCornerDetector {

  private final BitMatrix image;
  private final int left;
  private final int right;
  private final int top;
  private final int bottom;
  private final int width;
  private final int height;

  /**
   * Starts from a 10-pixel box centered on (getWidth()/2, getHeight()/2), which are the same values used below as
   * width and height.
   */
  public RectangleCornerDetector(BitMatrix image) throws NotFoundException {
    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
  }

  public RectangleCornerDetector(BitMatrix image,
		  						 int initSize,
                                 int x,
                                 int y) throws NotFoundException {
    this.image = image;
    this.height = image.getHeight();
    this.width = image.getWidth();
    // For example, initSize 10 with x 50 gives left 45 and right 55, so the box spans 11 pixels
    // inclusive.
    int halfsize = initSize / 2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;

    // The starting box must lie wholly inside the image, or construction fails.
    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * @return {@link ResultPoint}[] of the corner points detected
   * @throws NotFoundException if the 4 corners cannot be easily located
   */
  public ResultPoint[] detect() throws NotFoundException {

    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;

    boolean sizeExceeded = false;
    boolean aBlackPointFoundOnBorder = true;
    boolean atLeastOneBlackPointFoundOnBorder = false;

    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundOnBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundOnTop = false;

    // Each pass pushes all four sides outward until each side line is free of black. The loop
    // repeats while any side moved, because widening one side can put black on another.
    while (aBlackPointFoundOnBorder) {

      aBlackPointFoundOnBorder = false;

      // .....
      // . |
      // .....
      boolean rightBorderNotWhite = true;
      // Until this side has met its first black point, it keeps moving outward across white. After
      // that, it stops at the first all-white line.
      while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < width) {
        rightBorderNotWhite = containsBlackPoint(top, bottom, right, false);
        if (rightBorderNotWhite) {
          right++;
          atLeastOneBlackPointFoundOnRight = true;
          aBlackPointFoundOnBorder = true;
        } else if (!atLeastOneBlackPointFoundOnRight) {
          right++;
        }
      }

      // Reaching the image edge means the shape is not enclosed inside the image, so detection
      // gives up.
      if (right >= width) {
        sizeExceeded = true;
        break;
      }

      // .....
      // . .
      // .___.
      boolean bottomBorderNotWhite = true;
      while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && bottom < height) {
        bottomBorderNotWhite = containsBlackPoint(left, right, bottom, true);
        if (bottomBorderNotWhite) {
          bottom++;
          atLeastOneBlackPointFoundOnBottom = true;
          aBlackPointFoundOnBorder = true;
        } else if (!atLeastOneBlackPointFoundOnBottom) {
          bottom++;
        }
      }

      if (bottom >= height) {
        sizeExceeded = true;
        break;
      }

      // .....
      // | .
      // .....
      boolean leftBorderNotWhite = true;
      while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
        leftBorderNotWhite = containsBlackPoint(top, bottom, left, false);
        if (leftBorderNotWhite) {
          left--;
          atLeastOneBlackPointFoundOnLeft = true;
          aBlackPointFoundOnBorder = true;
        } else if (!atLeastOneBlackPointFoundOnLeft) {
          left--;
        }
      }

      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      // .___.
      // . .
      // .....
      boolean topBorderNotWhite = true;
      while ((topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
        topBorderNotWhite = containsBlackPoint(left, right, top, true);
        if (topBorderNotWhite) {
          top--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnTop = true;
        } else if (!atLeastOneBlackPointFoundOnTop) {
          top--;
        }
      }

      if (top < 0) {
        sizeExceeded = true;
        break;
      }

      if (aBlackPointFoundOnBorder) {
        atLeastOneBlackPointFoundOnBorder = true;
      }

    }

    // Corners are searched only if the expansion stayed inside the image and met black at least
    // once.
    if (!sizeExceeded && atLeastOneBlackPointFoundOnBorder) {

      // The box width bounds the diagonal search for all four corners.
      int maxSize = right - left;

      ResultPoint topLeftBlackPoint = null;
      // Scans diagonals of growing length inward from the (left, bottom) box corner. The first hit
      // becomes this point.
      for (int i = 1; topLeftBlackPoint == null && i < maxSize; i++) {
        topLeftBlackPoint = findBlackPointOnSegment(left, bottom - i, left + i, bottom);
      }

      if (topLeftBlackPoint == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint bottomLeftBlackPoint = null;
      for (int i = 1; bottomLeftBlackPoint == null && i < maxSize; i++) {
        bottomLeftBlackPoint = findBlackPointOnSegment(left, top + i, left + i, top);
      }

      if (bottomLeftBlackPoint == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint topRightBlackPoint = null;
      for (int i = 1; topRightBlackPoint == null && i < maxSize; i++) {
        topRightBlackPoint = findBlackPointOnSegment(right, top + i, right - i, top);
      }

      if (topRightBlackPoint == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint bottomRightBlackPoint = null;
      for (int i = 1; bottomRightBlackPoint == null && i < maxSize; i++) {
        bottomRightBlackPoint = findBlackPointOnSegment(right, bottom - i, right - i, bottom);
      }

      if (bottomRightBlackPoint == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      return buildCorners(
          bottomRightBlackPoint,
          topLeftBlackPoint,
          topRightBlackPoint,
          bottomLeftBlackPoint
      );
    }

    throw NotFoundException.getNotFoundInstance();

  }

  /**
   * _________
   * |        |
   * |        |
   * |________|<-- A side does not contain a black point
   *
   * @param fixed  the value that we intend to stay fixed
   * @param isVert when true, then the fixed will be y
   * @return true if at least one of the elements in [a,b] contains a black point
   */
  private boolean containsBlackPoint(int a, int b, int fixed, boolean isVert) {

    // When isVert is true, fixed is the y coordinate and a..b (inclusive) runs along x. Otherwise
    // the roles are swapped.
    if (isVert) {
      for (int i = a; i <= b; i++) {
        if (image.get(i, fixed)) {
          return true;
        }
      }
    } else {
      for (int i = a; i <= b; i++) {
        if (image.get(fixed, i)) {
          return true;
        }
      }
    }

    return false;
  }

  private ResultPoint findBlackPointOnSegment(float aX, float aY,
          									 float bX, float bY) {

    // Samples dist points starting at a and never reaches b. When dist rounds to 0, nothing is
    // sampled and null is returned. For i = 1 in the callers, the distance is 1.41, which rounds
    // to 1, so only a is tested.
    int dist = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));
    float xStep = (bX - aX) / dist;
    float yStep = (bY - aY) / dist;

    for (int i = 0; i < dist; i++) {
      int x = MathUtils.round(aX + i * xStep);
      int y = MathUtils.round(aY + i * yStep);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }

    return null;
  }

  /**
   * Recenters the points of a constant distance towards the center
   *
   * @param a      some corner
   * @param b      some corner
   * @param c      some corner
   * @param d      some corner
   * @return all corners with the corrected position
   */
  private ResultPoint[] buildCorners(ResultPoint a,
                                   ResultPoint b,
                                   ResultPoint c,
                                   ResultPoint d) {

    // Both branches return d, b, c, a in that order, each shifted by one pixel. Only the signs of
    // the shifts depend on whether a.getX() lies below half the width.
    float pixelAdjust = 1.0f;

    // Adjust the position by a constant to account for edge effects
    if (a.getX() < width / 2.0f) {
      return new ResultPoint[]{
              new ResultPoint(d.getX() - pixelAdjust, d.getY() + pixelAdjust),
              new ResultPoint(b.getX() + pixelAdjust, b.getY() + pixelAdjust),
              new ResultPoint(c.getX() - pixelAdjust, c.getY() - pixelAdjust),
              new ResultPoint(a.getX() + pixelAdjust, a.getY() - pixelAdjust)
      };
    } else {
      return new ResultPoint[]{
              new ResultPoint(d.getX() + pixelAdjust, d.getY() + pixelAdjust),
              new ResultPoint(b.getX() + pixelAdjust, b.getY() - pixelAdjust),
              new ResultPoint(c.getX() - pixelAdjust, c.getY() + pixelAdjust),
              new ResultPoint(a.getX() - pixelAdjust, a.getY() - pixelAdjust)
      };
    }

  }
}
