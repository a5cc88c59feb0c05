/*
 * Small numeric helpers for the geometry code: Euclidean distance between two points, rounding and
 * summing.
 */
package app.geometry;

public abstract class MathUtils {

    public static float distance(float aX, float aY, float bX, float bY) {
        float xDiff = aX - bX;
        float yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    public static float distance(int aX, int aY, int bX, int bY) {
        int xDiff = aX - bX;
        int yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, and -2.4 gives -2.9, which truncates
     * to -2.
     */
    public static int round(float d) {
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }

    /**
     * An empty array sums to 0.
     */
    public static int sum(int[] array) {
        int count = 0;
        for (int a : array) {
            count += a;
        }
        return count;
    }

}
